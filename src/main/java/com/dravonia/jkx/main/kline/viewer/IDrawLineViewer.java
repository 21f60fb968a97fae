/*
 * Callbacks for the line-drawing tool: cancel or confirm a polyline, delete a point, refresh, and
 * supply or add DrawLineInfo lines.
 */
package com.dravonia.jkx.main.kline.viewer;

import com.dravonia.jkx.main.kline.bean.DrawLineInfo;

import java.util.List;

public interface IDrawLineViewer {
    // 取消折线
    void onBrokenLineCancel();
    // 确认折线
    boolean onBrokenLineConfirm();
    // 删除点
    void onDeleteDot();
    // 刷新当前线
    void lineRefresh();
    // 设置绘制线
    void setDrawLineInfo(List<DrawLineInfo> infos);
    // 新增线
    void addNewLine(DrawLineInfo info);
}
