// Stand-in for BGAProgressBar (cn.bingoogolapple:bga-progressbar, not served): the app only uses it
// as a horizontal ProgressBar, so this is one, reading max and progress from its layout.
package cn.bingoogolapple.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BGAProgressBar extends ProgressBar {
    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
