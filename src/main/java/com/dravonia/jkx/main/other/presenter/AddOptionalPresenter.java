/*
 * Keeps the user's list of chosen stock codes and searches the app's full stock list by code. The
 * constructor loads the codes from the comma-joined preference "remenber_optional". add and delete
 * change the in-memory list and rewrite that preference in full. findStockInfo reuses one result
 * list and hands it to the viewer, so the viewer receives the same list object on every search.
 */
package com.dravonia.jkx.main.other.presenter;

import android.text.TextUtils;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.main.other.viewer.AddOptionalViewer;
import com.dravonia.jkx.server.serverconfig.data.StockInfo;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddOptionalPresenter extends BasePresenter {

    private AddOptionalViewer viewer;
    /**
     * Kept in insertion order; add never inserts a code already present.
     */
    private List<String> optionalStockIds;
    private List<StockInfo> allStockInfoList;
    private List<StockInfo> findStockInfos;

    public AddOptionalPresenter(AddOptionalViewer viewer) {
        optionalStockIds = new ArrayList<>();
        this.viewer = viewer;
        String value = SPUtil.getString("remenber_optional", "");
        // Skipping an empty value keeps the list empty, since splitting "" would yield one empty
        // code. "A,B" becomes [A, B].
        if(!TextUtils.isEmpty(value)) {
            String[] ids = value.split(",");
            optionalStockIds.addAll(Arrays.asList(ids));
        }
        allStockInfoList = JkxApplication.getInstance().getAllStockInfo();
        findStockInfos = new ArrayList<>();
    }

    public List<String> getOptionalStockIds() {
        return optionalStockIds;
    }

    public void findStockInfo(String code) {

        // Cleared even when the code is empty, so an empty query hands the viewer an empty list
        // without a toast.
        findStockInfos.clear();
        if(!TextUtils.isEmpty(code)) {
            for (StockInfo stockInfo:
                    allStockInfoList) {
                // Substring match: the query "00" matches any code containing "00" anywhere, and
                // scanning stops at the 20th match in the full list's order.
                if(stockInfo.stockCode.contains(code)) {
                    findStockInfos.add(stockInfo);

                    if(findStockInfos.size() == 20) {
                        break;
                    }
                }
            }

            if(findStockInfos.size() == 0) {
                showToast("暂无数据!");
            }
        }


        viewer.onFindStockInfos(findStockInfos);
    }

    /**
     * A code already in the list is ignored and nothing is written. Example: [A, B] plus C is
     * saved as "A,B,C".
     */
    public void add(String stockCode) {
        if(optionalStockIds.contains(stockCode)) {
            return;
        }

        optionalStockIds.add(stockCode);

        StringBuilder sb = new StringBuilder();

        for (int i = 0;i<optionalStockIds.size();i++) {
            sb.append(optionalStockIds.get(i));
            // A comma goes only between codes, never after the last one.
            if(i < optionalStockIds.size() -1) {
                sb.append(",");
            }
        }

        SPUtil.setString("remenber_optional", sb.toString());
    }

    public void delete(String stockCode) {
        if(!optionalStockIds.contains(stockCode)) {
            return;
        }

        // Deleting the only code writes "", which the constructor reads back as no codes.
        optionalStockIds.remove(stockCode);

        StringBuilder sb = new StringBuilder();

        for (int i = 0;i<optionalStockIds.size();i++) {
            sb.append(optionalStockIds.get(i));
            if(i < optionalStockIds.size() -1) {
                sb.append(",");
            }
        }

        SPUtil.setString("remenber_optional", sb.toString());
    }
}
