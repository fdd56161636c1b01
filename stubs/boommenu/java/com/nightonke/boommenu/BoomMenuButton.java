// Stand-in for BoomMenu's BoomMenuButton (the library is not served by the registry here): a round
// button that, when tapped or boomed, opens its buttons and calls the chosen one's listener.
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A round button showing one dot per boom button. boom(), or a tap, lists the buttons in a dialog
 * in the order their builders were added; picking one calls its listener with its index.
 */
public class BoomMenuButton extends FrameLayout {

    private static final int DEFAULT_SIZE_DP = 56;
    private static final int ICON_SIZE_DP = 40;
    private static final int ICON_INSET_DP = 8;

    private final List<BoomButtonBuilder> builders = new ArrayList<>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PiecePlaceEnum piecePlaceEnum;
    private AlertDialog dialog;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoomMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        circlePaint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        dotPaint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        invalidate();
    }

    /**
     * Kept for the library's API; the buttons are always listed top to bottom.
     */
    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
    }

    public void addBuilder(BoomButtonBuilder builder) {
        builders.add(builder);
        invalidate();
    }

    /**
     * Opens the buttons. Does nothing while they are already open.
     */
    public void boom() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Unlike BoomMenu, which animates the buttons out of this one onto an overlay, this stub
        // lists them as rows of a plain AlertDialog; the listener still gets the builder's index,
        // so picking the second row calls onBoomButtonClick(1).
        dialog = new AlertDialog.Builder(getContext())
                .setAdapter(new ButtonsAdapter(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        BoomButtonBuilder builder = builders.get(which);
                        if (builder.getListener() != null) {
                            builder.getListener().onBoomButtonClick(which);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(dp(DEFAULT_SIZE_DP));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);

        int dots = piecePlaceEnum != null ? piecePlaceEnum.pieceNumber() : builders.size();
        float dotRadius = radius / 10f;
        float step = dotRadius * 3;
        float x = cx - step * (dots - 1) / 2f;
        for (int i = 0; i < dots; i++) {
            canvas.drawCircle(x + step * i, cy, dotRadius, dotPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * One row per builder: the image on a circle of the button's colour, then the text.
     */
    private class ButtonsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return builders.size();
        }

        @Override
        public BoomButtonBuilder getItem(int position) {
            return builders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.select_dialog_item, parent, false);
            BoomButtonBuilder builder = builders.get(position);
            view.setText(builder.getNormalTextRes() != 0 ? getContext().getString(builder.getNormalTextRes()) : "");
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon(builder), null, null, null);
            view.setCompoundDrawablePadding(Math.round(dp(ICON_INSET_DP * 2)));
            return view;
        }

        private Drawable icon(BoomButtonBuilder builder) {
            int size = Math.round(dp(ICON_SIZE_DP));
            StateListDrawable circle = new StateListDrawable();
            circle.addState(new int[] { android.R.attr.state_pressed }, oval(builder.getHighlightedColor(), size));
            circle.addState(new int[0], oval(builder.getNormalColor(), size));
            if (builder.getNormalImageRes() == 0) {
                return circle;
            }
            LayerDrawable icon = new LayerDrawable(new Drawable[] { circle, getContext().getDrawable(builder.getNormalImageRes()) });
            int inset = Math.round(dp(ICON_INSET_DP));
            icon.setLayerInset(1, inset, inset, inset, inset);
            return icon;
        }

        private Drawable oval(int color, int size) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(color);
            oval.setIntrinsicWidth(size);
            oval.setIntrinsicHeight(size);
            return oval;
        }
    }
}
