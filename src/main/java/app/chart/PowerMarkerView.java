/*
 * Popup marker that shows an entry's attached data as text and its y value to two decimals in
 * €/MWh; the third text view is hidden when the marker is built.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.res.AppIds;

public class PowerMarkerView extends MarkerView {

    private TextView contentA, contentB;

    public PowerMarkerView(Context context, int layoutResource) {

        super(context, layoutResource);

        this.contentA = findViewById(AppIds.tvContent1);
        this.contentB = findViewById(AppIds.tvContent2);
        findViewById(AppIds.tvContent3).setVisibility(GONE);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth()/2),-getHeight()*1.5f);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // String concatenation turns missing data into the text "null" instead of throwing.
        contentA.setText("" + e.getData());
        contentB.setText(PriceUtils.format2Decimals(e.getY()) + " €/MWh");
        super.refreshContent(e, highlight);
    }
}
