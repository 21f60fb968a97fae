/*
 * Shows a full-window popup that holds one of six option panels for a drawn chart line, chosen by
 * settingType, and reports the user's choice back through OnItemSelectedListener. Each panel is
 * inflated from its ViewStub the first time it is shown. It then marks the current value, taken
 * from the line's DrawLineInfo or from saved preferences. In the list panels, each child's index
 * is its tag, so a tap sends that index with settingType and closes the popup. The settings panel
 * stays open while the user works: text-position taps, proportion toggles and filtered value edits
 * are reported as they happen, and edits are gated by isInit.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;

public class DrawLineSettingPopup extends PopupWindow {

    /**
     * Public so callers can reach the settings-panel widgets; all of these stay null until the
     * settings panel (settingType 4) has been shown once.
     */
    public LinearLayout llPro;
    public TextView tvHint, tvLeftShow, tvRightShow;
    public ImageButton ibPro1, ibPro2, ibPro3, ibPro4, ibPro5;
    public TextView tvPro1, tvPro2, tvPro3, tvPro4, tvPro5;
    public EditText etPro1, etPro2, etPro3, etPro4, etPro5;

    private View rootView;
    /**
     * Stubs are looked up in the constructor; the matching ll fields stay null until a stub is
     * inflated, and that null check is how each show method tells a first display from a repeat.
     */
    ViewStub vsDrawSettingStyle, vsDrawSettingColor, vsDrawSettingStroke, vsDrawSettingType, vsDrawSettingSet, vsDrawSettingMore;
    LinearLayout llDrawSettingStyle, llDrawSettingColor, llDrawSettingStroke, llDrawSettingType, llDrawSettingSet, llDrawSettingMore;
    /**
     * settingType picks the panel in show() and is passed back with every onItemSelected call, so
     * the listener knows which panel an index belongs to.
     */
    private int settingType, selectedPeriod;
    /**
     * Gates textWatcher: proportion edits are sent only once the five fields have been filled from
     * drawLineInfo, so that filling them does not send values back.
     */
    boolean isInit;
    private String[] periods;
    private OnItemSelectedListener listener;
    private DrawLineInfo drawLineInfo;
    private Context context;

    public DrawLineSettingPopup(Context context, OnItemSelectedListener listener, int settingType, DrawLineInfo drawLineInfo) {
        // MATCH_PARENT in both directions makes the popup cover the window; any click that misses
        // a panel lands on rootView.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.context = context;
        rootView = View.inflate(context, R.layout.popup_draw_line_setting, null);

        vsDrawSettingStyle = (ViewStub) rootView.findViewById(R.id.vs_draw_setting_style);
        vsDrawSettingColor = (ViewStub) rootView.findViewById(R.id.vs_draw_setting_color);
        vsDrawSettingStroke = (ViewStub) rootView.findViewById(R.id.vs_draw_setting_stroke);
        vsDrawSettingType = (ViewStub) rootView.findViewById(R.id.vs_draw_setting_type);
        vsDrawSettingSet = (ViewStub) rootView.findViewById(R.id.vs_draw_setting_set);
        vsDrawSettingMore = (ViewStub) rootView.findViewById(R.id.vs_draw_setting_more);

        setContentView(rootView);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));
        setOutsideTouchable(true);
        setFocusable(true);
        // Tapping the transparent backdrop dismisses the popup; panel children have their own
        // click listeners, so their taps do not reach this one.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.listener = listener;
        this.settingType = settingType;
        this.drawLineInfo = drawLineInfo;

        periods = context.getResources().getStringArray(R.array.period);
        selectedPeriod = SPUtil.getInt("common_kline_period",9);
    }

    public void show(View anchor) {
        // Only values 0 to 5 pick a panel; any other settingType shows just the empty, dismissable
        // backdrop.
        switch (settingType) {
            case 0:
                showDrawLineSettingStyleView();
                break;

            case 1:
                showDrawLineSettingColorView();
                break;

            case 2:
                showDrawLineSettingStrokeView();
                break;

            case 3:
                showDrawLineSettingTypeView();
                break;

            case 4:
                showDrawLineSettingSetView();
                break;

            case 5:
                showDrawLineSettingMoreView();
                break;
        }

        // Placed at the window origin with no gravity, because the popup already fills the window;
        // the anchor only provides the window to attach to.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    private void showDrawLineSettingStyleView() {
        // The first call inflates the stub and wires the child listeners; later calls on the same
        // popup only make the panel visible again.
        if (llDrawSettingStyle == null) {
            vsDrawSettingStyle.inflate();
            llDrawSettingStyle = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_style);

            int childCount = llDrawSettingStyle.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView childAt = (ImageView) llDrawSettingStyle.getChildAt(i);
                // The tag holds the child's position, so a tap on the third child calls
                // onItemSelected(2, 0) for this panel.
                childAt.setTag(i);
                childAt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null listener a tap does nothing and the popup stays open.
                        if (listener != null) {
                            listener.onItemSelected((int) v.getTag(), settingType);
                            dismiss();
                        }
                    }
                });
            }
        } else {
            llDrawSettingStyle.setVisibility(View.VISIBLE);
        }

        // lineStyle must be a valid child index, or getChildAt returns null and setSelected
        // throws. With no drawLineInfo, this panel marks nothing, whereas the color, stroke and
        // type panels fall back to a saved preference.
        if (drawLineInfo != null) {
            llDrawSettingStyle.getChildAt(drawLineInfo.lineStyle).setSelected(true);
        }
    }

    private void showDrawLineSettingColorView() {
        if (llDrawSettingColor == null) {
            vsDrawSettingColor.inflate();
            llDrawSettingColor = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_color);

            int childCount = llDrawSettingColor.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView childAt = (ImageView) llDrawSettingColor.getChildAt(i);
                childAt.setTag(i);
                childAt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected((int) v.getTag(), settingType);
                            dismiss();
                        }
                    }
                });
            }
        } else {
            llDrawSettingColor.setVisibility(View.VISIBLE);
        }

        if (drawLineInfo != null) {
            llDrawSettingColor.getChildAt(drawLineInfo.lineColor).setSelected(true);
        } else {
            // Falls back to the saved color index; the default 0 marks the first child.
            llDrawSettingColor.getChildAt(SPUtil.getInt("common_draw_line_color", 0)).setSelected(true);
        }
    }

    private void showDrawLineSettingStrokeView() {
        if (llDrawSettingStroke == null) {
            vsDrawSettingStroke.inflate();
            llDrawSettingStroke = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_stroke);

            int childCount = llDrawSettingStroke.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView childAt = (ImageView) llDrawSettingStroke.getChildAt(i);
                childAt.setTag(i);
                childAt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected((int) v.getTag(), settingType);
                            dismiss();
                        }
                    }
                });
            }
        } else {
            llDrawSettingStroke.setVisibility(View.VISIBLE);
        }

        if (drawLineInfo != null) {
            llDrawSettingStroke.getChildAt(drawLineInfo.lineStroke).setSelected(true);
        } else {
            llDrawSettingStroke.getChildAt(SPUtil.getInt("common_draw_line_stroke", 0)).setSelected(true);
        }
    }

    /**
     * This panel's children are cast to TextView, so the type layout must hold only TextViews.
     */
    private void showDrawLineSettingTypeView() {
        if (llDrawSettingType == null) {
            vsDrawSettingType.inflate();
            llDrawSettingType = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_type);

            int childCount = llDrawSettingType.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView childAt = (TextView) llDrawSettingType.getChildAt(i);
                childAt.setTag(i);
                childAt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected((int) v.getTag(), settingType);
                            dismiss();
                        }
                    }
                });
            }
        } else {
            llDrawSettingType.setVisibility(View.VISIBLE);
        }

        if (drawLineInfo != null) {
            llDrawSettingType.getChildAt(drawLineInfo.lineType).setSelected(true);
        } else {
            llDrawSettingType.getChildAt(SPUtil.getInt("common_draw_line_type", 0)).setSelected(true);
        }
    }

    /**
     * Builds the text-position and proportion panel; unlike the list panels, its taps do not
     * dismiss the popup.
     */
    private void showDrawLineSettingSetView() {
        if (llDrawSettingSet == null) {
            vsDrawSettingSet.inflate();
            llDrawSettingSet = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_set);
            tvHint = (TextView) rootView.findViewById(R.id.tv_hint);
            tvLeftShow = (TextView) rootView.findViewById(R.id.tv_left_show);
            tvRightShow = (TextView) rootView.findViewById(R.id.tv_right_show);
            llPro = (LinearLayout) rootView.findViewById(R.id.ll_proportion);
            tvPro1 = (TextView) rootView.findViewById(R.id.tv_pro_1);
            etPro1 = (EditText) rootView.findViewById(R.id.et_pro_1);
            ibPro1 = (ImageButton) rootView.findViewById(R.id.ib_pro_1);
            tvPro2 = (TextView) rootView.findViewById(R.id.tv_pro_2);
            etPro2 = (EditText) rootView.findViewById(R.id.et_pro_2);
            ibPro2 = (ImageButton) rootView.findViewById(R.id.ib_pro_2);
            tvPro3 = (TextView) rootView.findViewById(R.id.tv_pro_3);
            etPro3 = (EditText) rootView.findViewById(R.id.et_pro_3);
            ibPro3 = (ImageButton) rootView.findViewById(R.id.ib_pro_3);
            tvPro4 = (TextView) rootView.findViewById(R.id.tv_pro_4);
            etPro4 = (EditText) rootView.findViewById(R.id.et_pro_4);
            ibPro4 = (ImageButton) rootView.findViewById(R.id.ib_pro_4);
            tvPro5 = (TextView) rootView.findViewById(R.id.tv_pro_5);
            etPro5 = (EditText) rootView.findViewById(R.id.et_pro_5);
            ibPro5 = (ImageButton) rootView.findViewById(R.id.ib_pro_5);

            // Every clickable widget here shares onClickListener, which dispatches on the view id.
            tvHint.setOnClickListener(onClickListener);
            tvLeftShow.setOnClickListener(onClickListener);
            tvRightShow.setOnClickListener(onClickListener);
            tvPro1.setOnClickListener(onClickListener);
            ibPro1.setOnClickListener(onClickListener);
            tvPro2.setOnClickListener(onClickListener);
            ibPro2.setOnClickListener(onClickListener);
            tvPro3.setOnClickListener(onClickListener);
            ibPro3.setOnClickListener(onClickListener);
            tvPro4.setOnClickListener(onClickListener);
            ibPro4.setOnClickListener(onClickListener);
            tvPro5.setOnClickListener(onClickListener);
            ibPro5.setOnClickListener(onClickListener);
            // All five fields share one filter array: the delete rule and the five-character cap.
            etPro1.setFilters(filter);
            etPro2.setFilters(filter);
            etPro3.setFilters(filter);
            etPro4.setFilters(filter);
            etPro5.setFilters(filter);

            // Cleared before the watchers are attached, so the setText calls during this first
            // fill do not send proportions.
            isInit = false;
            etPro1.addTextChangedListener(textWatcher);
            etPro2.addTextChangedListener(textWatcher);
            etPro3.addTextChangedListener(textWatcher);
            etPro4.addTextChangedListener(textWatcher);
            etPro5.addTextChangedListener(textWatcher);
        } else {
            llDrawSettingSet.setVisibility(View.VISIBLE);
        }

        if (drawLineInfo != null) {
            // The proportion rows are shown only for lineStyle 4. The fields are filled only when
            // exactly five proportions exist; otherwise they keep their layout contents and isInit
            // stays false, so edits are not sent.
            if (drawLineInfo.lineStyle != 4) {
                llPro.setVisibility(View.GONE);
            } else {
                if (drawLineInfo.proportions.size() == 5) {
                    tvPro1.setSelected(drawLineInfo.proportions.get(0).isSelected);
                    etPro1.setText(drawLineInfo.proportions.get(0).proportion + "");
                    tvPro2.setSelected(drawLineInfo.proportions.get(1).isSelected);
                    etPro2.setText(drawLineInfo.proportions.get(1).proportion + "");
                    tvPro3.setSelected(drawLineInfo.proportions.get(2).isSelected);
                    etPro3.setText(drawLineInfo.proportions.get(2).proportion + "");
                    tvPro4.setSelected(drawLineInfo.proportions.get(3).isSelected);
                    etPro4.setText(drawLineInfo.proportions.get(3).proportion + "");
                    tvPro5.setSelected(drawLineInfo.proportions.get(4).isSelected);
                    etPro5.setText(drawLineInfo.proportions.get(4).proportion + "");

                    // From here on, any edit of the five fields calls onProportionChanged. isInit
                    // is never reset, so when the panel is filled again on a later show, the
                    // setText calls above each send a full list through the watcher.
                    isInit = true;
                }
            }
                // The text-position codes 0, 1 and 2 match the values that onClickListener sends;
                // any other textAt leaves all three unmarked.
                switch (drawLineInfo.textAt) {
                    case 0:
                        tvHint.setSelected(true);
                        break;

                    case 1:
                        tvLeftShow.setSelected(true);
                        break;

                    case 2:
                        tvRightShow.setSelected(true);
                        break;
                }
        }
    }

    /**
     * When the incoming text equals "" (a deletion) and the field holds exactly two characters,
     * the deleted range is replaced by "." rather than removed. For example, deleting the dot from
     * "0." leaves "0." in place. Every other change passes through unchanged.
     */
    private InputFilter[] filter = new InputFilter[]{new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals("") && dest.length() == 2) {
                return ".";
            }
            return source;
        }
    }, new InputFilter.LengthFilter(5)};

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Only afterTextChanged acts, once per finished edit, and only after the first fill has
        // set isInit.
        public void afterTextChanged(Editable s) {
            if (isInit) onProportionChanged();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_hint:
                    tvHint.setSelected(true);
                    tvLeftShow.setSelected(false);
                    tvRightShow.setSelected(false);
                    // Each text-position tap leaves exactly one of the three options marked and
                    // reports its code (0, 1 or 2) with settingType, keeping the popup open.
                    listener.onItemSelected(0, settingType);
                    break;

                case R.id.tv_left_show:
                    tvHint.setSelected(false);
                    tvLeftShow.setSelected(true);
                    tvRightShow.setSelected(false);
                    listener.onItemSelected(1, settingType);
                    break;

                case R.id.tv_right_show:
                    tvHint.setSelected(false);
                    tvLeftShow.setSelected(false);
                    tvRightShow.setSelected(true);
                    listener.onItemSelected(2, settingType);
                    break;

                case R.id.tv_pro_1:
                    // Flips whether this proportion is active and resends all five at once. This
                    // is not gated by isInit, so while any field is empty or not a number, the
                    // send is dropped.
                    tvPro1.setSelected(!tvPro1.isSelected());
                    onProportionChanged();
                    break;

                case R.id.tv_pro_2:
                    tvPro2.setSelected(!tvPro2.isSelected());
                    onProportionChanged();
                    break;

                case R.id.tv_pro_3:
                    tvPro3.setSelected(!tvPro3.isSelected());
                    onProportionChanged();
                    break;

                case R.id.tv_pro_4:
                    tvPro4.setSelected(!tvPro4.isSelected());
                    onProportionChanged();
                    break;

                case R.id.tv_pro_5:
                    tvPro5.setSelected(!tvPro5.isSelected());
                    onProportionChanged();
                    break;

                case R.id.ib_pro_1:
                    // The reset button writes "0.". The watcher then sends it as 0.0 if isInit is
                    // set; otherwise only the text changes.
                    etPro1.setText("0.");
                    break;

                case R.id.ib_pro_2:
                    etPro2.setText("0.");
                    break;

                case R.id.ib_pro_3:
                    etPro3.setText("0.");
                    break;

                case R.id.ib_pro_4:
                    etPro4.setText("0.");
                    break;

                case R.id.ib_pro_5:
                    etPro5.setText("0.");
                    break;
            }
        }
    };

    /**
     * Rebuilds all five proportions from the current widgets and sends the whole list. While a
     * field is empty or not a number ("", "."), nothing is sent, and the line keeps its last
     * proportions until the field holds a number again; "0." parses as 0.0.
     */
    private void onProportionChanged() {
        // A new list is built on every call. Its order, field 1 to field 5, matches the proportion
        // indices 0 to 4 used when the fields were filled.
        ArrayList<DrawLineInfo.LineProportion> proportions = new ArrayList<>();
        try {
            proportions.add(new DrawLineInfo.LineProportion(tvPro1.isSelected(), Float.valueOf(etPro1.getText().toString().trim())));
            proportions.add(new DrawLineInfo.LineProportion(tvPro2.isSelected(), Float.valueOf(etPro2.getText().toString().trim())));
            proportions.add(new DrawLineInfo.LineProportion(tvPro3.isSelected(), Float.valueOf(etPro3.getText().toString().trim())));
            proportions.add(new DrawLineInfo.LineProportion(tvPro4.isSelected(), Float.valueOf(etPro4.getText().toString().trim())));
            proportions.add(new DrawLineInfo.LineProportion(tvPro5.isSelected(), Float.valueOf(etPro5.getText().toString().trim())));
        } catch (NumberFormatException e) {
            return;
        }

        listener.onProportionChanged(proportions);
    }

    /**
     * Builds the action panel. Child 0 toggles the lock and child 1 acts on a single dot; like the
     * other list panels, it reports the tapped index and closes.
     */
    private void showDrawLineSettingMoreView() {
        if (llDrawSettingMore == null) {
            vsDrawSettingMore.inflate();
            llDrawSettingMore = (LinearLayout) rootView.findViewById(R.id.ll_draw_setting_more);

            int childCount = llDrawSettingMore.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView childAt = (TextView) llDrawSettingMore.getChildAt(i);
                childAt.setTag(i);
                childAt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected((int) v.getTag(), settingType);
                            dismiss();
                        }
                    }
                });
            }
        } else {
            llDrawSettingMore.setVisibility(View.VISIBLE);
        }

        if (drawLineInfo != null) {
            // Child 0's label is picked by the current lock state, and its selected state mirrors
            // isLock.
            if (drawLineInfo.isLock) {
                ((TextView) llDrawSettingMore.getChildAt(0)).setText("解锁");
            } else {
                ((TextView) llDrawSettingMore.getChildAt(0)).setText("锁定");
            }
            llDrawSettingMore.getChildAt(0).setSelected(drawLineInfo.isLock);

            // Child 1 is enabled only for lineStyle 3 when there are more than three dots and at
            // least one is active. Four dots with one active enables it; three dots disable it
            // whatever their state. With no drawLineInfo, its state is left as the layout set it.
            boolean isCanDelOne = false;
            if (drawLineInfo.lineStyle == 3 && drawLineInfo.dots.size() > 3) {
                for (int i = 0; i < drawLineInfo.dots.size(); i++) {
                    if (drawLineInfo.dots.get(i).isActive) {
                        isCanDelOne = true;
                        break;
                    }
                }
            }
            llDrawSettingMore.getChildAt(1).setEnabled(isCanDelOne);
        }
    }

    /**
     * Receives every result from the popup; the caller decides what each index means for the given
     * panel.
     */
    public interface OnItemSelectedListener {
        /**
         * which is the tapped child's index in the list panels, or the text-position code 0, 1 or
         * 2 from the settings panel.
         */
        void onItemSelected(int which, int settingType);

        /**
         * Receives a list of five entries in field order, each holding that field's active flag
         * and parsed value; it is sent only when all five fields parse.
         */
        void onProportionChanged(ArrayList<DrawLineInfo.LineProportion> proportions);
    }
}
