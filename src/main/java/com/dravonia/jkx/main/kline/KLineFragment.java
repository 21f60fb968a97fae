/*
 * Shows a stock's K-line chart with an info bar of quote values and lets the user draw, style and
 * delete lines on it. Data arrives through onSelected or refreshData and is applied to the views
 * only once initView has run and isViewCreated is true; saved lines for the stock come from
 * DrawLineTable and are handed to the KLineGroupView. The drawing toolbar is inflated from a
 * ViewStub on first use, each button opens a DrawLineSettingPopup whose choice comes back through
 * onItemSelected, and the chart reports the touched line through onDrawLineSelected. Edits to a
 * stored line are written back to the table, and chosen styles are kept as defaults in SPUtil.
 */
package com.dravonia.jkx.main.kline;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.database.DrawLineTable;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.view.DrawLineSettingPopup;
import com.dravonia.jkx.main.kline.view.KLineBigView;
import com.dravonia.jkx.main.kline.view.KLineGroupView;
import com.dravonia.jkx.main.kline.viewer.OnDrawLineSelectedListener;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class KLineFragment extends BaseFragment implements OnDrawLineSelectedListener,
        DrawLineSettingPopup.OnItemSelectedListener {

    KLineBigView kbvMagnifying;

    KLineGroupView klgvKLine;

    TextView tvInfoSale;

    TextView tvInfoSaleCount;

    TextView tvInfoBuy;

    TextView tvInfoBuyCount;

    TextView tvInfoOpen;

    TextView tvInfoOpenChange;

    TextView tvInfoPrice;

    TextView tvInfoUpdown;

    LinearLayout rlInfo;

    ViewStub vsDrawSetting;

    ViewStub vsDrawSettingConfirm;

    LinearLayout llDrawSetting;

    LinearLayout llDrawSettingConfirm;

    private KLineActivity kLineActivity;

    private StockQuoteItem stockQuoteItem;

    private List<StockKLineData> kLineDataList;

    private StockTickData tickData;

    /**
     * Toolbar buttons in child order; a button's index is also the type number given to its popup.
     */
    private List<ImageView> drawLineSettingItems;

    /**
     * The line the popups edit and onItemSelected changes; null when no line is selected or after
     * the selected line is deleted.
     */
    private DrawLineInfo selDrawLineInfo;

    private DrawLineTable drawLineTable;

    private ArrayList<DrawLineInfo> drawLineInfos;

    /**
     * True only between initView and onDestroyView; the refresh paths check it so that data
     * arriving while no view exists is just stored.
     */
    private boolean isViewCreated = false;

    /**
     * Mirrors whether the drawing toolbar is showing; while it is true, refreshData leaves the
     * chart's data alone.
     */
    protected boolean isShowDrawLine = false;

    @Override
    public void initView() {
        isViewCreated = true;
        kLineActivity = (KLineActivity) getActivity();
        drawLineTable = new DrawLineTable();
        klgvKLine.setOnDrawLineSelectedListener(this);
        klgvKLine.setOnMagnifyingListener(kbvMagnifying);

        // Data delivered by onSelected before the view existed is applied here; with no data or an
        // empty list the chart and info bar stay untouched.
        if (kLineDataList != null && kLineDataList.size() > 0) {
            initInfoView();
            setViewData();
        }
    }

    /**
     * 设置K线数据，视图已创建时立即刷新
     */
    public void onSelected(List<StockKLineData> kLineDataList,
                           StockQuoteItem stockQuoteItem) {
        this.kLineDataList = kLineDataList;
        this.stockQuoteItem = stockQuoteItem;
        // getContext() is checked as well, because setInfoViewData reads colors through the
        // fragment's resources.
        if (this.kLineDataList != null && this.kLineDataList.size() > 0 && isViewCreated && getContext() != null) {
            initInfoView();
            setViewData();
        }
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        super.onDestroyView();
    }

    /**
     * 刷新数据；拖动或画线时只刷新信息栏
     */
    public void refreshData(List<StockKLineData> kLineDataList, StockQuoteItem stockQuoteItem) {
        // When this condition fails, the new list and quote are not even stored, so the chart
        // keeps its old data until a later call passes.
        if (klgvKLine != null && klgvKLine.getMoveDataCount() == 0 && !isShowDrawLine) {
            onSelected(kLineDataList, stockQuoteItem);
        }
        if (isViewCreated) {
            initInfoView();
        }
    }

    /**
     * 刷新Tick数据
     */
    public void refreshTickData(StockTickData tickData) {
        // A null tick is ignored, so the last stored tick keeps driving the open change text.
        if (!isViewCreated || tickData == null) return;
        this.tickData = tickData;
        initInfoView();
    }


    /**
     * 是否显示十字线
     */
    public boolean isShowMarkLine() {
        return klgvKLine != null ? klgvKLine.isShowMarkLine() : false;
    }

    /**
     * 点击指标
     */
    public void onIndicatorChanged(int indicatorType) {
        if (klgvKLine != null)
            klgvKLine.onIndicatorChanged(indicatorType);
    }

    private void setViewData() {
        // stockQuoteItem must be non-null here; the list returned for its stockCodeId is shared
        // with the chart and later edited in place by the delete branch of onItemSelected.
        drawLineInfos = drawLineTable.getRecordsByStockId(stockQuoteItem.stockCodeId);
        klgvKLine.setData(kLineDataList);
        klgvKLine.setDrawLineInfo(drawLineInfos);
    }

    private void initInfoView() {
        // The numbers are cell indices handed to the presenter; only the three values passed
        // through setInfoViewData get an up or down color, and the change text then copies the
        // price's color.
        setInfoViewData(tvInfoSale, 15);
        tvInfoSaleCount.setText(kLineActivity.kLinePresenter.getStockCellItemContent(19));
        setInfoViewData(tvInfoBuy, 12);
        tvInfoBuyCount.setText(kLineActivity.kLinePresenter.getStockCellItemContent(18));
        tvInfoOpen.setText(kLineActivity.kLinePresenter.getStockCellItemContent(22));
        if (tickData != null)
            tvInfoOpenChange.setText(tickData.openDeltaLast + "");
        else tvInfoOpenChange.setText("0");
        setInfoViewData(tvInfoPrice, 3);
        tvInfoPrice.setText(kLineActivity.kLinePresenter.getStockCellItemContent(3));
        tvInfoUpdown.setTextColor(tvInfoPrice.getTextColors().getDefaultColor());
        tvInfoUpdown.setText(kLineActivity.kLinePresenter.getStockCellItemContent(5) + "/" +
                kLineActivity.kLinePresenter.getStockCellItemContent(25) + "%");
    }

    /**
     * 设置信息栏的文字和颜色
     */
    public void setInfoViewData(TextView textView, int id) {
        // Both prices default to 0, so a parse failure changes the color: if cell id is not a
        // number, cell 23 is never read and both stay 0, giving white; if cell id is 10.5 and cell
        // 23 fails, 10.5 > 0 gives red. The raw text is shown either way.
        float preClosePrice = 0;
        float currentPrice = 0;
        String info = "";
        try {
            info = kLineActivity.kLinePresenter.getStockCellItemContent(id);
            currentPrice = Float.valueOf(info);
            preClosePrice = Float.valueOf(kLineActivity.kLinePresenter.getStockCellItemContent(23));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (currentPrice > preClosePrice) {
            textView.setTextColor(getResources().getColor(R.color.colorKLineRed));
        } else if (currentPrice < preClosePrice) {
            textView.setTextColor(getResources().getColor(R.color.colorTxtGreen));
        } else {
            textView.setTextColor(getResources().getColor(R.color.colorKLineWhite));
        }
        textView.setText(info);
    }

    /**
     * 切换画线设置栏的显示，返回是否处于画线状态
     */
    public boolean showDrawLineSettingView() {
        // First call: inflate the stub, turn drawing on and wire each child, which must be an
        // ImageView, to open a popup for its index; later calls toggle the already inflated bar.
        if (llDrawSetting == null) {
            isShowDrawLine = true;
            vsDrawSetting.inflate();
            llDrawSetting = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting);
            int length = llDrawSetting.getChildCount();
            drawLineSettingItems = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                ImageView view = (ImageView) llDrawSetting.getChildAt(i);
                //set tag
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int tag = (int) v.getTag();
                        // The button stays selected while its popup is open and is cleared by the
                        // dismiss listener.
                        v.setSelected(true);
                        DrawLineSettingPopup popup = new DrawLineSettingPopup(getContext(),
                                KLineFragment.this, tag, selDrawLineInfo);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                v.setSelected(false);
                            }
                        });
                        popup.show(rootView);
                    }
                });

                drawLineSettingItems.add(view);
            }
        } else {
            //修改显示线的状态
            if (llDrawSetting.getVisibility() == View.VISIBLE) {
                isShowDrawLine = false;
                llDrawSetting.setVisibility(View.GONE);
                // Hiding the toolbar also hides the broken-line confirm bar if it was ever
                // inflated.
                if (llDrawSettingConfirm != null)
                    llDrawSettingConfirm.setVisibility(View.GONE);
            } else {
                isShowDrawLine = true;
                llDrawSetting.setVisibility(View.VISIBLE);
                for (int i = 0; i < drawLineSettingItems.size(); i++) {
                    drawLineSettingItems.get(i).setSelected(false);
                }
            }
        }
        // Whichever branch ran, the chart is told the final mode, and button states are recomputed
        // only when drawing is on.
        if (isShowDrawLine) {
            klgvKLine.setShowDrawLine(true);
            refreshDrawLineSettingEnable();
        } else {
            klgvKLine.setShowDrawLine(false);
        }
        return isShowDrawLine;
    }

    /**
     * 展示折线Setting
     */
    public void showDrawBrokenLineSettingView() {
        // The first call inflates the confirm bar and leaves it visible; later calls show it again.
        if (llDrawSettingConfirm == null) {
            vsDrawSettingConfirm.inflate();
            llDrawSettingConfirm = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_confirm);
            for (int i = 0; i < llDrawSettingConfirm.getChildCount(); i++) {
                TextView textView = (TextView) llDrawSettingConfirm.getChildAt(i);
                textView.setTag(i);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag 0 cancels the unfinished broken line and always hides the bar; tag 1
                        // hides it only when the chart accepts the line; any further children do
                        // nothing.
                        switch ((int) v.getTag()) {
                            case 0:
                                klgvKLine.onBrokenLineCancel();
                                llDrawSettingConfirm.setVisibility(View.GONE);
                                break;
                            case 1:
                                if (klgvKLine.onBrokenLineConfirm()) {
                                    llDrawSettingConfirm.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                });
            }
        } else {
            llDrawSettingConfirm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置画线按钮的enable
     */
    private void refreshDrawLineSettingEnable() {
        // Starts from index 1, so button 0 is never disabled here; the rest are disabled, then
        // re-enabled by the selected line's style, which needs at least six buttons once a line
        // with a style other than -1 is selected. For example, style 4 with two dots enables
        // buttons 1 to 5, while style 3 with no dots enables only 1 and 2.
        for (int i = 1; i < drawLineSettingItems.size(); i++) {
            drawLineSettingItems.get(i).setEnabled(false);
        }
        if (selDrawLineInfo == null) return;

        if (selDrawLineInfo.lineStyle == -1) return;
        drawLineSettingItems.get(1).setEnabled(true);
        drawLineSettingItems.get(2).setEnabled(true);
        switch (selDrawLineInfo.lineStyle) {
            case 0:
                drawLineSettingItems.get(4).setEnabled(true);
                break;
            case 1:
            case 2:
                drawLineSettingItems.get(3).setEnabled(true);
                break;
            case 4:
                drawLineSettingItems.get(3).setEnabled(true);
                drawLineSettingItems.get(4).setEnabled(true);
                break;
        }
        if (selDrawLineInfo.dots != null && selDrawLineInfo.dots.size() > 0) {
            drawLineSettingItems.get(5).setEnabled(true);
        }
    }

    /**
     * 记录当前选中的线
     */
    @Override
    public void onDrawLineSelected(DrawLineInfo drawLineInfo) {
        // The buttons are recomputed at once, so selecting or deselecting a line immediately
        // changes which toolbar buttons can be used.
        selDrawLineInfo = drawLineInfo;
        refreshDrawLineSettingEnable();
    }

    /**
     * item confirm select method
     *
     * @param which       ：选中项
     * @param settingType ：设置类型
     */
    @Override
    public void onItemSelected(int which, int settingType) {
        // Case 0 starts a new line whose style is the chosen item; cases 1 to 4 change one
        // property of the selected line, redraw it and keep the value in SPUtil as the default
        // under its key.
        switch (settingType) {
            case 0:
                selDrawLineInfo = DrawLineInfo.createNewInstance(stockQuoteItem.stockCodeId, which);
                // A style 3 line needs the confirm bar to cancel or finish it; another style
                // replaces an unfinished broken line, and the bar goes with it.
                if (which == 3) {
                    showDrawBrokenLineSettingView();
                } else if (llDrawSettingConfirm != null) {
                    llDrawSettingConfirm.setVisibility(View.GONE);
                }
                klgvKLine.addNewLine(selDrawLineInfo);
                break;
            case 1:
                //颜色
                selDrawLineInfo.lineColor = which;
                klgvKLine.lineRefresh();
                SPUtil.setInt("common_draw_line_color", which);
                break;
            case 2:
                selDrawLineInfo.lineStroke = which;
                SPUtil.setInt("common_draw_line_stroke", which);
                klgvKLine.lineRefresh();
                break;
            case 3:
                selDrawLineInfo.lineType = which;
                klgvKLine.lineRefresh();
                SPUtil.setInt("common_draw_line_type", which);
                break;
            case 4:
                selDrawLineInfo.textAt = which;
                klgvKLine.lineRefresh();
                SPUtil.setInt("common_draw_line_textat", which);
                break;
            case 5:
                switch (which) {
                    case 0:
                        //lock
                        selDrawLineInfo.isLock = !selDrawLineInfo.isLock;
                        klgvKLine.lineRefresh();
                        break;
                    case 1:
                        //delete dot
                        klgvKLine.onDeleteDot();
                        break;
                    case 2:
                        //delete line
                        drawLineTable.deleteById(selDrawLineInfo._id);
                        for (int i = 0; i < drawLineInfos.size(); i++) {
                            if (drawLineInfos.get(i)._id == selDrawLineInfo._id) {
                                drawLineInfos.remove(i);
                                break;
                            }
                        }
                        klgvKLine.setDrawLineInfo(drawLineInfos);
                        selDrawLineInfo = null;
                        refreshDrawLineSettingEnable();
                        klgvKLine.lineRefresh();
                        break;
                }
                break;
        }
        // Only lines whose _id is not -1 are written back; after a delete selDrawLineInfo is null,
        // so nothing is written.
        if (selDrawLineInfo != null && selDrawLineInfo._id != -1) {
            drawLineTable.update(selDrawLineInfo);
        }
    }

    /**
     * popup 修改了比例，保存画线属性
     */
    @Override
    public void onProportionChanged(ArrayList<DrawLineInfo.LineProportion> proportions) {
        selDrawLineInfo.proportions = proportions;
        // Joins the proportions' toString values with commas and no trailing comma: three entries
        // give a,b,c.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < proportions.size(); i++) {
            sb.append(proportions.get(i).toString());
            if (i < proportions.size() - 1) {
                sb.append(",");
            }
        }
        SPUtil.setString("common_draw_line_proportion", sb.toString());
        // As in onItemSelected, only a line with an _id other than -1 is updated in the table; the
        // default string is saved either way.
        if (selDrawLineInfo._id != -1) {
            drawLineTable.update(selDrawLineInfo);
        }
        klgvKLine.lineRefresh();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kline;
    }
}
