/*
 * Single callback that receives the DrawLineInfo the user has selected.
 */
package com.dravonia.jkx.main.kline.viewer;

import com.dravonia.jkx.main.kline.bean.DrawLineInfo;

public interface OnDrawLineSelectedListener {
    void onDrawLineSelected(DrawLineInfo selectedDrawLineInfo);
}
