/*
 * Popup marker that shows an entry's data as a label, its y value as a price in €/kWh, and the
 * same price with IVA added, each to four decimals.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.res.AppIds;

public class TaxedMarkerView extends MarkerView {

    private double taxFactor = 0d;
    private TextView contentA, contentB, contentTA;

    public TaxedMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The tax factor is read once, when the marker is built: an IVA of 21 gives 1.21. A later
        // IVA change only shows in a newly created marker.
        this.taxFactor = (PriceUtils.getIva() / 100d) + 1d;
        this.contentA = findViewById(AppIds.tvContent1);
        this.contentB = findViewById(AppIds.tvContent2);
        this.contentTA = findViewById(AppIds.tvContent3);
    }

    @Override
    public MPPointF getOffset() {
        // Raised by one marker height, less than the one and a half heights used by the other
        // markers.
        return new MPPointF(-(getWidth()/2),-getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        contentA.setText("" + e.getData());
        contentB.setText(PriceUtils.format4Decimals(e.getY()) + " €/kWh");
        contentTA.setText(PriceUtils.format4Decimals(e.getY() * taxFactor) + " €/kWh con IVA");
        super.refreshContent(e, highlight);
    }
}
