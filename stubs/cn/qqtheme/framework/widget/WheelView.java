package cn.qqtheme.framework.widget;

/** Stand-in for the picker library's wheel: only the divider line settings the project sets. */
public class WheelView {
    public static class LineConfig {
        private int color;
        private int alpha;

        public void setColor(int color) {
            this.color = color;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }
}
