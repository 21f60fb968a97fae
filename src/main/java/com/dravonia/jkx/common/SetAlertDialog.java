/*
 * Dialog for setting up to four cloud alerts on one stock, opened either from a live quote or from
 * an already saved alert. The quote route asks AlertPresenter for the stored alert and fills the
 * fields when onGetStockAlert delivers it. The saved-alert route fills them at once. Focusing an
 * empty field whose slot has no stored alert prefills it from the quote, and confirm builds a
 * fresh StockAlertInfo from the four fields and hands it to AlertPresenter before closing.
 */
package com.dravonia.jkx.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.main.other.presenter.AlertPresenter;
import com.dravonia.jkx.main.other.viewer.AlertViewer;
import com.dravonia.jkx.server.serverconfig.data.AlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockAlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;

import java.util.List;

/**
 * 用   途： 云端预警价格设置弹窗
 */
public class SetAlertDialog extends Dialog implements View.OnClickListener, AlertViewer, View.OnFocusChangeListener {
    private Context context;
    /**
     * Set only by the quote constructor; it is null when the dialog is opened from a saved alert,
     * which makes every quote cell lookup return an empty string.
     */
    private StockQuoteItem stockQuoteItem;
    /**
     * The stored alert; on the quote route it stays null until onGetStockAlert brings a non-null
     * value. It decides which fields may be prefilled and which toast onUpdate shows.
     */
    private StockAlertInfo stockAlertInfo;
    /**
     * When set, submit passes this caller to AlertPresenter instead of the dialog itself.
     */
    private AlertViewer alertViewer;

    private TextView tvTitle;
    private EditText etAlert1;
    private ImageButton ibAlert1;
    private EditText etAlert2;
    private ImageButton ibAlert2;
    private EditText etAlert3;
    private ImageButton ibAlert3;
    private EditText etAlert4;
    private ImageButton ibAlert4;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Opened from a quote. No alert is known yet, so the title comes from quote cell 2. The
     * existing alert is requested here, and onGetStockAlert fills in the fields once it is
     * delivered.
     */
    public SetAlertDialog(Context context, StockQuoteItem stockQuoteItem) {
        super(context);
        this.context = context;
        this.stockQuoteItem = stockQuoteItem;
        initView();
        tvTitle.setText(String.format("设置云端价格预警-%s", getStockCellItemContent(2)));
        AlertPresenter.getInstance().getStockAlertInfo(this.stockQuoteItem, this);
    }

    /**
     * Opened from a saved alert: there is no quote, so the title uses the alert's stock name and
     * the fields are filled straight away from it.
     */
    public SetAlertDialog(Context context, StockAlertInfo stockAlertInfo, AlertViewer alertViewer) {
        super(context);
        this.context = context;
        this.stockAlertInfo = stockAlertInfo;
        this.alertViewer = alertViewer;
        initView();
        tvTitle.setText(String.format("设置云端价格预警-%s", stockAlertInfo.stockName));
        setOldData();
    }

    /**
     * Must run before anything touches the views, because both constructors set the title and
     * setOldData writes to the fields found here.
     */
    private void initView() {
        View contentView = View.inflate(context, R.layout.dialog_set_alert, null);
        setContentView(contentView);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        etAlert1 = (EditText) findViewById(R.id.et_alert_1);
        ibAlert1 = (ImageButton) findViewById(R.id.ib_alert_1);
        etAlert2 = (EditText) findViewById(R.id.et_alert_2);
        ibAlert2 = (ImageButton) findViewById(R.id.ib_alert_2);
        etAlert3 = (EditText) findViewById(R.id.et_alert_3);
        ibAlert3 = (ImageButton) findViewById(R.id.ib_alert_3);
        etAlert4 = (EditText) findViewById(R.id.et_alert_4);
        ibAlert4 = (ImageButton) findViewById(R.id.ib_alert_4);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        etAlert1.setOnFocusChangeListener(this);
        etAlert2.setOnFocusChangeListener(this);
        etAlert3.setOnFocusChangeListener(this);
        etAlert4.setOnFocusChangeListener(this);

        ibAlert1.setOnClickListener(this);
        ibAlert2.setOnClickListener(this);
        ibAlert3.setOnClickListener(this);
        ibAlert4.setOnClickListener(this);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    /**
     * Copies each stored value into its field and leaves fields whose slot is absent untouched;
     * fields 1 to 4 hold priceTop, priceBottom, volumeTop and openTop in that order.
     */
    private void setOldData() {
        if (stockAlertInfo.priceTop != null) {
            etAlert1.setText(stockAlertInfo.priceTop.value);
        }
        if (stockAlertInfo.priceBottom != null) {
            etAlert2.setText(stockAlertInfo.priceBottom.value);
        }
        if (stockAlertInfo.volumeTop != null) {
            etAlert3.setText(stockAlertInfo.volumeTop.value);
        }
        if (stockAlertInfo.openTop != null) {
            etAlert4.setText(stockAlertInfo.openTop.value);
        }
    }

    /**
     * Prefills a field only when it gains focus, is empty and its slot has no stored alert, so
     * neither typed text nor a saved value is overwritten. Without a quote the lookup gives an
     * empty string and the field stays empty.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        switch (v.getId()) {
            case R.id.et_alert_1:
                if ((stockAlertInfo == null || stockAlertInfo.priceTop == null) && etAlert1.getText().toString().isEmpty()) {
                    // 当前价
                    etAlert1.setText(getStockCellItemContent(3));
                }
                break;
            case R.id.et_alert_2:
                if ((stockAlertInfo == null || stockAlertInfo.priceBottom == null) && etAlert2.getText().toString().isEmpty()) {
                    // 当前价
                    etAlert2.setText(getStockCellItemContent(3));
                }
                break;
            case R.id.et_alert_3:
                if ((stockAlertInfo == null || stockAlertInfo.volumeTop == null) && etAlert3.getText().toString().isEmpty()) {
                    // 成交量
                    etAlert3.setText(getStockCellItemContent(20));
                }
                break;
            case R.id.et_alert_4:
                if ((stockAlertInfo == null || stockAlertInfo.openTop == null) && etAlert4.getText().toString().isEmpty()) {
                    // 今开
                    etAlert4.setText(getStockCellItemContent(22));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The small buttons clear their field; an empty field without a stored slot is prefilled again
     * the next time it gains focus. Confirm submits and closes the dialog right away.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_alert_1:
                etAlert1.setText("");
                break;
            case R.id.ib_alert_2:
                etAlert2.setText("");
                break;
            case R.id.ib_alert_3:
                etAlert3.setText("");
                break;
            case R.id.ib_alert_4:
                etAlert4.setText("");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                submit();
                dismiss();
                break;
        }
    }

    /**
     * Builds a new alert from scratch, so any slot whose field is left empty is absent from what
     * is sent.
     */
    private void submit() {
        StockAlertInfo newStockAlertInfo = new StockAlertInfo();

        // On the quote route the stock id comes from cell 1 and the name from cell 2; on the saved
        // route both are copied from the stored alert.
        if (this.stockAlertInfo == null) {
            String stockId = getStockCellItemContent(1);
            // 非数字开头时转换为股票代码
            if (stockId.length() > 0 && (stockId.charAt(0) < '0' || stockId.charAt(0) > '9')) {
                // Reached for any non-digit first character; a code such as "600000" skips this,
                // and an empty id skips the check and is sent empty.
                stockId = JkxApplication.getInstance().getStockCode(stockId);
            }
            newStockAlertInfo.stockId = stockId;
            newStockAlertInfo.stockName = getStockCellItemContent(2);
        } else {
            newStockAlertInfo.stockId = this.stockAlertInfo.stockId;
            newStockAlertInfo.stockName = this.stockAlertInfo.stockName;
        }

        String alert1 = etAlert1.getText().toString().trim();
        String alert2 = etAlert2.getText().toString().trim();
        String alert3 = etAlert3.getText().toString().trim();
        String alert4 = etAlert4.getText().toString().trim();
        // For each non-empty field, a value equal to the stored one reuses the stored AlertInfo
        // object. A new or changed value gets a new AlertInfo with this slot's type string ("1" to
        // "4" for the four fields) and the id and name chosen above. The trimmed text is compared
        // as a plain string, so "10" against a stored "10.0" counts as a change.
        if (!alert1.isEmpty()) {
            if (this.stockAlertInfo == null || this.stockAlertInfo.priceTop == null || !this.stockAlertInfo.priceTop.value.equals(alert1)) {
                newStockAlertInfo.priceTop = new AlertInfo(newStockAlertInfo.stockId, newStockAlertInfo.stockName, "1", alert1, "1");
            } else {
                newStockAlertInfo.priceTop = this.stockAlertInfo.priceTop;
            }
        }

        if (!alert2.isEmpty()) {
            if (this.stockAlertInfo == null || this.stockAlertInfo.priceBottom == null || !this.stockAlertInfo.priceBottom.value.equals(alert2)) {
                newStockAlertInfo.priceBottom = new AlertInfo(newStockAlertInfo.stockId, newStockAlertInfo.stockName, "2", alert2, "1");
            } else {
                newStockAlertInfo.priceBottom = this.stockAlertInfo.priceBottom;
            }
        }

        if (!alert3.isEmpty()) {
            if (this.stockAlertInfo == null || this.stockAlertInfo.volumeTop == null || !this.stockAlertInfo.volumeTop.value.equals(alert3)) {
                newStockAlertInfo.volumeTop = new AlertInfo(newStockAlertInfo.stockId, newStockAlertInfo.stockName, "3", alert3, "1");
            } else {
                newStockAlertInfo.volumeTop = this.stockAlertInfo.volumeTop;
            }
        }

        if (!alert4.isEmpty()) {
            if (this.stockAlertInfo == null || this.stockAlertInfo.openTop == null || !this.stockAlertInfo.openTop.value.equals(alert4)) {
                newStockAlertInfo.openTop = new AlertInfo(newStockAlertInfo.stockId, newStockAlertInfo.stockName, "4", alert4, "1");
            } else {
                newStockAlertInfo.openTop = this.stockAlertInfo.openTop;
            }
        }

        // The result goes to the caller's viewer on the saved-alert route and to this dialog on
        // the quote route.
        if (this.alertViewer != null) {
            AlertPresenter.getInstance().setAlertInfo(newStockAlertInfo, alertViewer);
        } else {
            AlertPresenter.getInstance().setAlertInfo(newStockAlertInfo, this);
        }
    }

    /**
     * Searches the quote's cells in order for the first one with this id; a missing cell or no
     * quote gives an empty string rather than null.
     */
    private String getStockCellItemContent(int cellId) {
        // 通过已有预警打开时没有行情数据
        if (stockQuoteItem == null) {
            return "";
        }
        for (int i = 0; i < stockQuoteItem.cellList.size(); i++) {

            StockCellItem stockCellItem = stockQuoteItem.cellList.get(i);
            if (stockCellItem.cellId == cellId) {
                return stockCellItem.cellContent;
            }
        }
        return "";
    }

    /**
     * Reply to the lookup started in the quote constructor; a null reply keeps the dialog in add
     * mode with empty fields.
     */
    @Override
    public void onGetStockAlert(StockAlertInfo stockAlertInfo) {
        this.stockAlertInfo = stockAlertInfo;
        if (this.stockAlertInfo != null) {
            setOldData();
        }
    }

    @Override
    public void onGetAlertList(List<AlertInfo> list) {

    }

    /**
     * Chooses the message by whether a stored alert was loaded: "modified" when one was, "added"
     * otherwise.
     */
    @Override
    public void onUpdate() {
        if (stockAlertInfo != null) {
            JkxApplication.getInstance().showToast("修改成功");
        } else {
            JkxApplication.getInstance().showToast("添加成功");
        }
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onError(String error) {
        JkxApplication.getInstance().showToast(error);
    }
}
