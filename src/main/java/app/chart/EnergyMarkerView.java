/*
 * Popup marker for points carrying a ConsumptionPoint: it shows the point's date, the y value as a
 * price to four decimals in €/kWh, and the tariff.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.res.AppIds;

import app.schedule.ConsumptionPoint;

public class EnergyMarkerView extends MarkerView {

    private TextView contentA, contentB, contentC;

    public EnergyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        this.contentA = findViewById(AppIds.tvContent1);
        this.contentB = findViewById(AppIds.tvContent2);
        this.contentC = findViewById(AppIds.tvContent3);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup on the point and raises it one and a half of its own heights above it.
        return new MPPointF(-(getWidth()/2),-getHeight()*1.5f);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries with other data leave all three texts as they were last set, and the base class
        // still lays the marker out.
        if (e.getData() instanceof ConsumptionPoint) {
            ConsumptionPoint consumptionPoint = (ConsumptionPoint) e.getData();
            contentA.setText("" + consumptionPoint.getDate());
            contentB.setText(PriceUtils.format4Decimals(e.getY()) + " €/kWh");
            contentC.setText(consumptionPoint.getTariff());
        }
        super.refreshContent(e, highlight);
    }
}
