/*
 * Binds a list of Appliance objects to rows showing name, duration with delay, and power.
 * Depending on the type code, a row also shows the cheapest and dearest start time and cost. The
 * list is held as given and cast row by row. Row views are looked up once per holder, and row taps
 * are passed back as adapter positions to an optional listener.
 */
package app.schedule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.chart.PriceUtils;
import app.res.AppIds;
import app.res.LayoutRes;

public class ApplianceAdapter extends RecyclerView.Adapter<ApplianceAdapter.ViewHolder> {
	
	/**
	 * Raw list: each element is cast to Appliance when bound. A null entry sets nothing, so the
	 * recycled row keeps what it showed last.
	 */
	private List items;
	private OnItemClickListener listener;
	private Activity activity;
	
	public ApplianceAdapter(List items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		Appliance item = (Appliance) items.get(position);
		if (item != null) {
			// Any exception inside this block is swallowed, and the remaining views of the row
			// keep whatever they showed before.
			try {
				holder.nameView.setText(item.getName());
				// Shows duration in hours, then delay slots times 5 minutes: duration 2 and delay
				// 3 give "2 h 15 min". A delay of 0 leaves "2 h " with a trailing space.
				holder.timeView.setText(item.getDuration() + " h " + 
						(item.getDelaySlots() > 0 ? (item.getDelaySlots() * 5) + " min" : ""));
				// Type P always gets the missing-power text instead of a wattage; type F gets it
				// only when power is under 1.
				if (item.getType().equals("P") || (item.getType().equals("F") && item.getPower() < 1)) {
					holder.powerView.setText("Falta indicar la potencia");
				} else {
					holder.powerView.setText(item.getPower() + " W");
				}
				// Only type N shows costs. P shows the two times with cost placeholders, and any
				// other type shows placeholders everywhere.
				if (item.getType().equals("N")) {
					// A null cost (no window could be worked out) is shown as "-- €".
					holder.minCostView.setText((item.getMinCost() == null) ? "-- €" : PriceUtils.format2Decimals(item.getMinCost()) + " €");
					// A time equal to currentTime shows Ahora; otherwise PriceUtils formats the
					// minute value.
					holder.minTimeView.setText(item.getMinTime() == item.getCurrentTime() ? "Ahora" : PriceUtils.formatMinutes(item.getMinTime()) );
					holder.minTomorrowView.setVisibility(View.VISIBLE);
					// From 1440 minutes on it falls on the next day, so the tomorrow label is shown.
					if (item.getMinTime() >= 1440) {
						holder.minTomorrowView.setVisibility(View.VISIBLE);
					} else {
						holder.minTomorrowView.setVisibility(View.GONE);
					}
					holder.maxCostView.setText((item.getMaxCost() == null) ? "-- €" : PriceUtils.format2Decimals(item.getMaxCost()) + " €");
					holder.maxTimeView.setText(item.getMaxTime() == item.getCurrentTime() ? "Ahora" : PriceUtils.formatMinutes(item.getMaxTime()) );
					holder.maxTomorrowView.setVisibility(View.VISIBLE);
					// Applies to maxTime the same next-day check used for the cheapest time.
					if (item.getMaxTime() >= 1440) {
						holder.maxTomorrowView.setVisibility(View.VISIBLE);
					} else {
						holder.maxTomorrowView.setVisibility(View.GONE);
					}
				} else if (item.getType().equals("P")) {
					holder.minCostView.setText("-- €");
					holder.minTimeView.setText(item.getMinTime() == item.getCurrentTime() ? "Ahora" : PriceUtils.formatMinutes(item.getMinTime()) );
					holder.minTomorrowView.setVisibility(View.GONE);
					holder.maxCostView.setText("-- €");
					holder.maxTimeView.setText(item.getMaxTime() == item.getCurrentTime() ? "Ahora" : PriceUtils.formatMinutes(item.getMaxTime()) );
					holder.maxTomorrowView.setVisibility(View.GONE);
				} else {
					holder.minCostView.setText("-- €");
					holder.minTimeView.setText("--:-- h");
					holder.minTomorrowView.setVisibility(View.GONE);
					holder.maxCostView.setText("-- €");
					holder.maxTimeView.setText("--:-- h");
					holder.maxTomorrowView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(LayoutRes.elem_electro, parent, false);
		return new ViewHolder(itemView);
	}
	
	/**
	 * Only swaps the reference; it does not notify the RecyclerView itself.
	 */
	public void setItems(List items) {
		this.items = items;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getItemCount() {
		// A null list is shown as an empty list instead of failing.
		if (items == null) {
			return 0;
		}
		return items.size();
	}
	
	public interface OnItemClickListener {
		void onItemClick(int location);
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		
		TextView nameView;
		TextView timeView;
		TextView powerView;
		
		TextView minCostView;
		TextView minTimeView;
		TextView minTomorrowView;
		TextView maxCostView;
		TextView maxTimeView;
		TextView maxTomorrowView;
		
		public ViewHolder(View itemView) {
			super(itemView);
			// Views are found once here and reused each time this holder is bound.
			nameView = itemView.findViewById(AppIds.nombre);
			timeView = itemView.findViewById(AppIds.tiempo);
			powerView = itemView.findViewById(AppIds.potencia);
			minCostView = itemView.findViewById(AppIds.costeMin);
			minTimeView = itemView.findViewById(AppIds.horaMin);
			minTomorrowView = itemView.findViewById(AppIds.txtMananaMin);
			maxCostView = itemView.findViewById(AppIds.costeMax);
			maxTimeView = itemView.findViewById(AppIds.horaMax);
			maxTomorrowView = itemView.findViewById(AppIds.txtMananaMax);
			// The listener field is read at tap time, so a listener set after the holder was
			// created still receives clicks.
			itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the item is being removed or the adapter is
                    // updating, and such taps are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
		}

	}
	
}
