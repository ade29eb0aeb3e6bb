package com.speedata.libuhf.bean;

/** Stand-in for the R15 UHF SDK's write result; the project reads none of it. */
public class SpdWriteData {
}
