/*
 * Shows one log day as a duty grid with totals for each status under it, collecting its views into
 * a Binding holder in onCreateView. The host passes a GridState to loadGrid, which keeps it and,
 * once the views exist, gives the state's segments to GridImageView and shows its date text. A
 * state passed before the view exists is applied later from onCreateView. setCounters writes the
 * totals through hours(), but only while the views exist. GridImageView draws a four-row,
 * 24-column grid, then draws each segment as a line in its row and joins back-to-back segments
 * with a vertical stroke.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milafen.kmb.ViewClickHandler3;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.GridState;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import java.util.Locale;

import interfaces.RptGridImageFragActions;
import solretix.DeferralResult;

/**
 * The duty status grid of one log day (off duty, sleeper, driving, on duty over 24 hours) with
 * the day's totals per status and, under it, the log's deferral panel that the host fills.
 */
public class RptGridImageFrag extends BaseFragment {
    public static final ThreadLocalDateFormat dateFormat = new ThreadLocalDateFormat("MM/dd/yy");

    /** The views of the fragment. */
    public static final class Binding {
        public GridImageView gridImage;
        public TextView dateText;
        public TextView offDutyTotal;
        public TextView sleeperTotal;
        public TextView drivingTotal;
        public TextView onDutyTotal;
        public TextView grandTotal;
        public LinearLayout deferralLayout;
        public TextView deferralMessageText;
        public TextView deferredTimeText;
        public Button deferralButton;
    }

    /**
     * Null until onCreateView runs; loadGrid and setCounters check it before touching any view.
     */
    public Binding binding;
    /**
     * Taken from the last GridState passed to loadGrid.
     */
    public EmployeeLog employeeLog;
    public DeferralResult deferralResult;
    /** The host, when it has the grid actions (the log view). */
    public RptGridImageFragActions reportActions;
    /**
     * The last state passed to loadGrid, kept so a later onCreateView can draw it again.
     */
    public GridState gridState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves reportActions null, so callers must
        // check it.
        if (context instanceof RptGridImageFragActions) {
            reportActions = (RptGridImageFragActions) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rptgridimage, container, false);
        Binding b = new Binding();
        b.gridImage = view.findViewById(R.id.gridImage);
        b.dateText = view.findViewById(R.id.lblGridDate);
        b.offDutyTotal = view.findViewById(R.id.lblGridOffDutyTotal);
        b.sleeperTotal = view.findViewById(R.id.lblGridSleeperTotal);
        b.drivingTotal = view.findViewById(R.id.lblGridDrivingTotal);
        b.onDutyTotal = view.findViewById(R.id.lblGridOnDutyTotal);
        b.grandTotal = view.findViewById(R.id.lblGridTotal);
        b.deferralLayout = view.findViewById(R.id.layoutGridDeferral);
        b.deferralMessageText = view.findViewById(R.id.lblGridDeferralMessage);
        b.deferredTimeText = view.findViewById(R.id.lblGridDeferredTime);
        b.deferralButton = view.findViewById(R.id.btnGridDeferral);
        b.deferralButton.setOnClickListener(new ViewClickHandler3(this, 8));
        this.binding = b;
        // loadGrid may run before the view exists; the state it stored is applied here once
        // binding is set.
        if (gridState != null) {
            loadGrid(gridState);
        }
        return view;
    }

    /** Shows the state's segments; kept for when the view is created later. */
    public void loadGrid(GridState state) {
        this.gridState = state;
        this.employeeLog = state.log;
        // Without views the state is only stored, and onCreateView applies it later.
        if (binding != null) {
            binding.gridImage.setSegments(state.data);
            binding.dateText.setText(state.dateText);
        }
    }

    /**
     * The day's minutes in each status and in all; the short-haul exception and the Canadian
     * rules are marked next to the total.
     */
    public void setCounters(int offDuty, int sleeper, int driving, int onDuty, int total, boolean shortHaulExceptionUsed,
                            boolean canadianRuleset) {
        // Counters passed before the view exists are dropped, not stored, so the host must call
        // again after onCreateView.
        if (binding == null) {
            return;
        }
        binding.offDutyTotal.setText(hours(offDuty));
        binding.sleeperTotal.setText(hours(sleeper));
        binding.drivingTotal.setText(hours(driving));
        binding.onDutyTotal.setText(hours(onDuty));
        // The marks are appended in a fixed order, the short-haul text first and then the Canadian
        // ruleset text, each after a space.
        String totalText = hours(total);
        if (shortHaulExceptionUsed) {
            totalText += " " + getString(R.string.grid_short_haul_exception);
        }
        if (canadianRuleset) {
            totalText += " " + getString(R.string.grid_canadian_ruleset);
        }
        binding.grandTotal.setText(totalText);
    }

    /** Milliseconds (the controller's counters) as h:mm. */
    public static String hours(int millis) {
        // Integer division drops the leftover seconds, so 5,430,000 ms gives 90 minutes, shown as
        // 1:30. The %02d pads the minutes, so 3,900,000 ms (65 minutes) shows as 1:05.
        int minutes = millis / 60000;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /** Draws the 24-hour grid: hour lines, the four status rows and the duty line over them. */
    public static class GridImageView extends View {
        public final Paint gridPaint = new Paint();
        public final Paint linePaint = new Paint();
        /**
         * Null until setSegments is called; until then onDraw draws only the empty grid.
         */
        public java.util.List<GridState.Segment> segments;

        public GridImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(1f);
            linePaint.setColor(Color.BLUE);
            linePaint.setStrokeWidth(4f);
        }

        public void setSegments(java.util.List<GridState.Segment> segments) {
            this.segments = segments;
            // invalidate schedules onDraw so the new segments appear.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            float rowHeight = getHeight() / 4f;
            // row runs from 0 to 4 inclusive, so the five lines draw the top edge, the bottom edge
            // and the three borders between the four rows.
            for (int row = 0; row <= 4; row++) {
                canvas.drawLine(0, row * rowHeight, width, row * rowHeight, gridPaint);
            }
            // Twenty-five vertical lines, hour 0 through 24, so both side edges are drawn; with a
            // width of 480, the hour lines are 20 px apart.
            for (int hour = 0; hour <= 24; hour++) {
                float x = width * hour / 24f;
                canvas.drawLine(x, 0, x, 4 * rowHeight, gridPaint);
            }
            if (segments == null) {
                return;
            }
            GridState.Segment previous = null;
            for (GridState.Segment segment : segments) {
                // Each segment is drawn through the middle of its row; with a height of 200,
                // rowHeight is 50 and row 2 is drawn at y = 125.
                float y = (segment.row + 0.5f) * rowHeight;
                // Minutes are scaled to the width through MINUTES_PER_DAY in float math, so each
                // end sits at its fraction of the day.
                float x1 = width * segment.startMinute / GridState.MINUTES_PER_DAY;
                float x2 = width * segment.endMinute / GridState.MINUTES_PER_DAY;
                canvas.drawLine(x1, y, x2, y, linePaint);
                // The vertical connector is drawn only when this segment starts exactly where the
                // previous one ended; with a gap between them, the two lines stay unjoined.
                if (previous != null && previous.endMinute == segment.startMinute) {
                    canvas.drawLine(x1, (previous.row + 0.5f) * rowHeight, x1, y, linePaint);
                }
                previous = segment;
            }
        }
    }
}
