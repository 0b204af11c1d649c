/*
 * Estimates the payback of replacing bulbs with LEDs. onCreate averages today's hourly prices for
 * the saved tariff, adds IVA and shows the result as the price per kWh. Choosing a bulb type fills
 * the LED watts and price with suggested values from getBulbData. The calculate button runs
 * validateInput and, if it passes, calculate works out the yearly money and energy savings, the
 * investment and the payback period.
 */
package com.evvivan.ahorraluz;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import java.util.Date;
import java.util.List;

import app.res.AppIds;
import app.res.LayoutRes;

import app.schedule.HourPrice;

import app.chart.AdManager;
import app.chart.PriceUtils;

public class LedsActivity extends androidx.appcompat.app.AppCompatActivity {
    static SharedPreferences prefs;
    EditText priceField;
    EditText wattsField;
    Spinner originSpinner;
    Spinner usageSpinner;
    TextView kwhPriceView;
    TextView amortizationView;
    TextView yearSavingView;
    TextView yearSavingWView;
    TextView bulbCountView;
    TextView investmentView;
    /**
     * Average of today's hourly prices with IVA added, set once in onCreate and used for every
     * calculation.
     */
    Double currentKwhPrice;
    private Dialog helpDialog;

    /**
     * Example: a 60 W bulb replaced by a 10 W LED at 8.95 €, 4 h a day, 5 bulbs and 0.20 €/kWh
     * give a 0.05 kW saving, 4 * 0.05 * 365 * 0.20 * 5 = 73 € and 365 kWh a year, 44.75 € invested
     * and 44.75 / 73 = 0.61 years, shown as months.
     */
    private void calculate(){
        Double usageH = usageHours(usageSpinner.getSelectedItemId());
        // The price and the LED watts may be typed with a decimal comma, so it is turned into a dot
        // before parsing.
        double newPrice = Double.parseDouble(priceField.getText().toString().replace(",", "."));
        // The old wattage is the first element of the selected bulb's row; it is an Object, so it
        // goes through a string to become a double.
        double oldW = Double.parseDouble(getBulbData()[0]+"");
        double newW = Double.parseDouble(wattsField.getText().toString().replace(",", "."));
        // The bulb count is read from the text view; validateInput has already rejected empty text
        // and "0".
        double lights = Double.parseDouble( bulbCountView.getText()+"");
        // Equal wattages pass this check and give zero saving, so the payback division yields
        // infinity.
        if (newW > oldW){
            Toast.makeText(this,  "La potencia del LED de sustitución no puede ser mayor que la de la bombilla a sustituir", Toast.LENGTH_LONG).show();
            return;
        }
        // The watt difference is turned into kW so that kW times hours gives kWh.
        double variationW = (oldW - newW)/1000;
        //  Ahorro económico anual
        double yearSavingPrices = usageH * variationW * 365 * currentKwhPrice * lights;
        //  Ahorro eléctrico anual
        double yearSavingWatts = variationW * usageH * 365 * lights;
        //  Inversión requerida
        double investmentCost = newPrice * lights;
        //  Años
        double years = investmentCost / yearSavingPrices;
        // Results are formatted with a dot and then shown with a decimal comma.
        yearSavingView.setText(PriceUtils.format2Decimals(yearSavingPrices).replace(".", ",") + " €");
        yearSavingWView.setText(PriceUtils.formatInteger(yearSavingWatts) + " kWh");
        investmentView.setText(PriceUtils.format2Decimals(investmentCost).replace(".", ",") + " €");
        // Under one year the period is shown in months, for example 0.61 years as 7.32 months
        // through formatInteger.
        if (years < 1){
            amortizationView.setText( PriceUtils.formatInteger(years * 12).replace(".", ",") + " Meses");
        }else{
            amortizationView.setText( PriceUtils.format2Decimals(years).replace(".", ",") + " Años" );
        }

    }

    private Dialog buildHelpDialog(){
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helpDialog = new Dialog(LedsActivity.this,R.style.AppFullScreenTheme);
        final View view = li.inflate(LayoutRes.help2, null);
        view.findViewById(AppIds.helpbt1).setOnClickListener( v -> {helpDialog.cancel();});
        helpDialog.setContentView(view);
        return helpDialog;
    }

    /**
     * Returns the old bulb's watts, a suggested LED wattage and a suggested LED price for the
     * selected spinner position. Position 0 and any position past 20 give zeros.
     */
    private Object[] getBulbData(){
        String oldBulb = String.valueOf(originSpinner.getSelectedItemId());
        if (oldBulb.equals("0")) {
            return new Object[]{ 0, 0, 0.00 }; // W prev, W now, price
        }else if (oldBulb.equals("1")){
            return new Object[]{ 10, 2, 4.95 };
        } else if (oldBulb.equals("2")){
            return new Object[]{ 25, 4, 5.95 };
        } else if (oldBulb.equals("3")){
            return new Object[]{ 40, 6, 6.50  } ;
        } else if (oldBulb.equals("4")) {
            return new Object[]{ 50, 8, 7.95  } ;
        } else if (oldBulb.equals("5")) {
            return new Object[]{ 60, 10, 8.95  } ;
        } else if (oldBulb.equals("6")){
            return new Object[]{ 80, 13, 11.75 };
        } else if (oldBulb.equals("7")){
            return new Object[]{ 100, 15, 13.95 };
        } else if (oldBulb.equals("8")){
            return new Object[]{ 8, 2, 4.95};
        } else if (oldBulb.equals("9")) {
            return new Object[]{ 18, 4, 5.95  } ;
        } else if (oldBulb.equals("10")){
            return new Object[]{ 30, 6, 6.50  };
        } else if (oldBulb.equals("11")){
            return new Object[]{ 38, 8, 7.95  };
        } else if (oldBulb.equals("12")){
            return new Object[]{ 45, 10, 8.95  };
        }else if (oldBulb.equals("13")) {
            return new Object[]{ 60, 13, 11.75  } ;
        } else if (oldBulb.equals("14")) {
            return new Object[]{ 75, 15, 13.95  } ;
        } else if (oldBulb.equals("15")){
            return new Object[]{ 6, 4, 5.95 };
        } else if (oldBulb.equals("16")){
            return new Object[]{ 10, 6, 6.50 };
        } else if (oldBulb.equals("17")){
            return new Object[]{ 12, 8, 7.95 };
        } else if (oldBulb.equals("18")){
            return new Object[]{ 15, 10, 8.95 };
        } else if (oldBulb.equals("19")){
            return new Object[]{ 20, 13, 11.75 };
        } else if (oldBulb.equals("20")){
            return new Object[]{ 25, 15, 13.95 };
        } else {
            return new Object[]{ 0, 0, 0 };
        }
    }

    /**
     * Maps the usage spinner position to hours a day: positions up to 20 go in half-hours, so 3 is
     * 1.5 h and 20 is 10 h, and later positions go in whole hours from 11, so 21 is 11 h and 24 is
     * 14 h.
     */
    private Double usageHours(long s){
        if (s <= 20){
            return s/2d;
        }else{
            return Double.parseDouble(  (s-10) + "" );
        }
    }

    /**
     * Checks the inputs in order and stops at the first failure, so only one message is shown.
     * Only the exact text "0" counts as zero, so "0,0" or "00" pass.
     */
    private boolean validateInput( ){
        if (String.valueOf(originSpinner.getSelectedItemId()).equals("0")){
            Toast.makeText(this, "Debe seleccionar la bombilla a sustituir", Toast.LENGTH_LONG).show();
            return false;
        }
        if (String.valueOf(usageSpinner.getSelectedItemId()).equals("0")){
            Toast.makeText(this, "Debe indicar las horas de uso", Toast.LENGTH_LONG).show();
            return false;
        }
        if (priceField.getText().toString().length() == 0 || priceField.getText().toString().equals("0")){
            Toast.makeText(this, "Debe indicar el precio de la bombilla LED", Toast.LENGTH_LONG).show();
            return false;
        }
        if (wattsField.getText().toString().length() == 0 || wattsField.getText().toString().equals("0")){
            Toast.makeText(this, "Debe indicar la potencia de la bombilla LED", Toast.LENGTH_LONG).show();
            return false;
        }
        if (bulbCountView.getText().toString().length() == 0 || bulbCountView.getText().toString().equals("0")){
            Toast.makeText(this, "Debe indicar el número de bombillas a sustituir", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PriceUtils.applyTheme(this);
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.leds);
        AdManager.showBanner(this, findViewById(AppIds.publiLEDS));
        PriceUtils.applyWindowInsets(findViewById(AppIds.cabecera));
        //  Precio medio de hoy
        String todayDate = PriceUtils.formatDateCompact(new Date());
        String precioDia = PriceUtils.getStringPref(prefs, todayDate);
        String tariff = PriceUtils.getStringPref(prefs, "tarifa");
        // An unset tariff falls back to "Z1".
        String gTariff = tariff.equals("") ? "Z1" : tariff;
        List prices = PriceUtils.buildHourlyPrices(precioDia, todayDate, gTariff);
        currentKwhPrice = 0d;
        for( HourPrice pPv: (List<HourPrice>)prices ){
            currentKwhPrice += pPv.getPrice();
        }
        // With no prices for today the average stays 0 instead of dividing by zero.
        if (prices.size() > 0){
            currentKwhPrice = currentKwhPrice / prices.size();
        }
        // IVA is treated as a percentage; for example 0.15 €/kWh with IVA 21 becomes 0.15 + 0.15 *
        // 21 / 100 = 0.1815.
        currentKwhPrice = currentKwhPrice + (currentKwhPrice * PriceUtils.getIva() / 100.0 );

        usageSpinner =  findViewById(AppIds.txtUso);
        priceField = findViewById(AppIds.txtPrecioLED);
        originSpinner = findViewById(AppIds.origen);
        kwhPriceView = findViewById(AppIds.precioluz);
        wattsField = findViewById(AppIds.watiosled);
        amortizationView = findViewById(AppIds.amortizacion);
        yearSavingView = findViewById(AppIds.ahorroanual);
        yearSavingWView = findViewById(AppIds.ahorroanualw);
        bulbCountView = findViewById(AppIds.numbombillas);
        investmentView = findViewById(AppIds.inversion);
        kwhPriceView.setText(PriceUtils.format4Decimals(currentKwhPrice).replace(".", ",")  + " €/Kwh");
        findViewById(AppIds.boton_calcular).setOnClickListener( v -> {
            if (validateInput()){
                calculate();
            }
        });
        findViewById(AppIds.boton_ayuda).setOnClickListener( v -> {helpDialog = buildHelpDialog();helpDialog.show();});

        // Selecting a bulb type overwrites the LED watts and price fields with that row's
        // suggested values, replacing anything typed there.
        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Object[] bulbData = getBulbData();
                wattsField.setText( bulbData[1]+"" );
                priceField.setText( bulbData[2]+"" );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
        // Back simply finishes the screen without a result.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { LedsActivity.this.finish(); }
        });
    }




}
