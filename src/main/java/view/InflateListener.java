/*
 * Callback that receives an inflated view together with its attributes.
 */
package view;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public interface InflateListener {
    void onInflate(@NonNull View view, @NonNull AttributeSet attrs);
}
