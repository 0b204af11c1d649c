/*
 * Popup marker for the cost series built by ElectroUtils.plotSeries: it reads the {start minute,
 * cost} string pair attached to an entry and shows the start time and, optionally, the cost in
 * euros.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.res.AppIds;

public class TimeMarkerView extends MarkerView {

    private TextView contentA,contentB;

    public TimeMarkerView (Context context, int layoutResource, boolean showCost) {
        super(context, layoutResource);
        this.contentA = findViewById(AppIds.tvContent1);
        this.contentB = findViewById(AppIds.tvContent2);
        // The second line is shown only when showCost is true; the third view is always hidden.
        if (!showCost) {
            contentB.setVisibility(GONE);
        } else {
            contentB.setVisibility(VISIBLE);
        }
        findViewById(AppIds.tvContent3).setVisibility(GONE);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth()/2),-getHeight()*1.5f);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries without a String[] attached keep the previous text.
        if (e.getData() instanceof String[]) {
            String[] timePrice = (String[]) e.getData();
            // The time comes from the pair's first element, not from the x value: "1500" is passed
            // to formatMinutes as 1500.
            contentA.setText(PriceUtils.formatMinutes(Integer.parseInt(timePrice[0])));
            // The cost comes from y, which plotSeries set from the pair's second element.
            contentB.setText(PriceUtils.format4Decimals(e.getY()) + " €");
        }
        super.refreshContent(e,highlight);
    }
}
