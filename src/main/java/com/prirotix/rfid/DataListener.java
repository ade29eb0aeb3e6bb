/*
 * Callback interface for RFID reader events. Every method has an empty default body, so an
 * implementer overrides only the events it needs. Any event it does not override is dropped.
 * Result objects such as InformationSet and ObtainedInformation arrive as the parameters.
 */
package com.prirotix.rfid;

public interface DataListener {
    default void onServiceStarted(){}
    default void onError(Error error){
    }
    default void onConnect(Connect rfidConnect){}
    default void onDisConnect(){}
    default void onScanTag(TagScanData rfidTag){}
    default void onStopScanTag(){}
    default void onReadTag(ReadData readData){}
    default void onGetParameters (ObtainedInformation gettingBean){}
    default void onSetParameters (InformationSet settingBean){}
    default void onWriteTag(boolean isSuccess){}
    default void onSearchData(SearchData mSearchData){}
    default void onLockTag(LockTag lockTag){}
    default void onCheckAntennasEnable(AntennasEnable aEnable){}
    default void onSetAntennasEnable(boolean isSuccess){}
    default void onGetRssiRange(RssiRange rssiRange){}
    default void onSetRssiRange  (){}
}
