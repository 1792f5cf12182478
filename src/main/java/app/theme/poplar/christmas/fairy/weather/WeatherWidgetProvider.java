/*
 * Draws a home-screen widget as one bitmap: an analog clock face with rotating hour and minute
 * hands, a date line, a battery gauge with its percentage, and either the current weather icon and
 * temperature or a status message. The bitmap is then pushed to the provider's instances through
 * AppWidgetManager. Most entry points go through createCurrentViews, which compares the configured
 * city with lastLocation to decide whether weather must be reloaded. buildViews then sets clock
 * formats, renders and attaches click intents. The static bitmap, canvas, loadState, batteryLevel
 * and lastLocation are shared by every path, and weather arrives through asynchronous callbacks.
 */
package app.theme.poplar.christmas.fairy.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import helper.ClockFormatter;
import helper.DisplayUtils;
import helper.FontLoader;
import helper.ClockClickIntents;
import helper.WeatherManager;
import helper.WeatherIconMapper;
import helper.WeatherSettings;
import helper.WidgetScheduler;
import helper.LocationSearchCallback;
import helper.CurrentConditionCallback;
import helper.ForecastCallback;

import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Reference width that widthScale divides by, as returned by dpToPx for 1080.
     */
    private static final float baseDesignWidth = DisplayUtils.dpToPx(1080f);
    //define the original width and height

    public static int batteryLevel = 0;
    /**
     * The 524 base size is used for both sides, so widget width and height start equal before the
     * screen-size adjustments below.
     */
    private static final float baseWidth = DisplayUtils.dpToPx(524f);
    private static final float baseHeight = DisplayUtils.dpToPx(524f);
    //define the best width and height
    private static final float widgetWidth = DisplayUtils.getScreenWidth() > 1080 ? (120 * baseWidth / 100f)
            : baseWidth;
    /**
     * Grows by 20% only when getScreenWidth exceeds 1920, which is a different threshold from the
     * 1080 used for widgetWidth.
     */
    private static final float widgetHeight = DisplayUtils.getScreenWidth() > 1920 ? (120 * baseHeight / 100f)
            : baseHeight;
    /**
     * Equals 1 when both sides are scaled alike; if only the width is scaled by 1.2, it drops to
     * 1/1.2, about 0.83.
     */
    private static final float aspectRatio = widgetHeight / widgetWidth;
    private static final float widthScale = widgetWidth / baseDesignWidth;
    /**
     * Scales the widget with the screen, but never beyond widgetWidth: when getScreenWidth is
     * below baseDesignWidth the product is smaller and wins; otherwise it is capped.
     */
    private static final int widgetPixelWidth = Math.min((int) (widthScale * DisplayUtils.getScreenWidth()),
            (int) widgetWidth);
    /**
     * The height follows from the width and the aspect ratio, so it is never sized on its own.
     */
    private static final int widgetPixelHeight = (int) (widgetPixelWidth * aspectRatio);
    /**
     * An empty margin on each side; the bitmap is 2 * padding larger than the drawing area in both
     * directions.
     */
    private static final int padding = DisplayUtils.dpToPx(10f);

    /**
     * The bitmap and canvas are allocated once and reused by every render until recycleBitmap
     * clears them.
     */
    private static Bitmap widgetBitmap;
    private static Canvas widgetCanvas;
    /**
     * Starts empty, so a first configured city counts as a change in createCurrentViews and
     * triggers a weather load.
     */
    private static String lastLocation = "";
    private static boolean use12HourClock = false;
    /**
     * The clock click intent is created at most once; the flag also stops a null result from being
     * requested again.
     */
    private static boolean clickIntentReady = false;
    private static PendingIntent clockClickIntent;

    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
            "Sat"};
    /**
     * Converts the pixel base back to dp units. Text offsets such as 261/baseWidthDp are fractions
     * of this base, so they follow the background's real size.
     */
    private final static int baseWidthDp = DisplayUtils.pxToDp(baseWidth);
    private final static int baseHeightDp = DisplayUtils.pxToDp(baseHeight);
    /**
     * The stored temperature unit is compared against this value to choose Celsius.
     */
    private static String celsiusUnit = "C";
    private static String fahrenheitUnit = "F";


    /**
     * Public alias of createCurrentViews, so calling it can also start a weather load.
     */
    public static RemoteViews createViews(final Context context) {
        return createCurrentViews(context);
    }

    /**
     * Shared by the drawing code, which picks the placeholder text from it, and by loadWeather,
     * which uses it to avoid starting a second load.
     */
    private static LoadState loadState = LoadState.UNKOWN;

    /**
     * In drawWidget, FAILED and UNKOWN show the no-data text, LOADDING shows the loading text and
     * NOPROVIDER shows the no-location text; SUCESSED assigns no text, so an empty string is drawn
     * if weather is still missing.
     */
    public enum LoadState {
        UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER
    }


    /**
     * Only stores the state and does not redraw; a caller must publish new views for the change to
     * appear.
     */
    public static LoadState setLoadState(final LoadState loadState) {
        WeatherWidgetProvider.loadState = loadState;
        return WeatherWidgetProvider.loadState;
    }

    public static void publishViews(final Context context, final RemoteViews views) {
        pushViews(context, views);
    }

    /**
     * Goes straight to fetchWeather, so it skips the LOADDING guard in loadWeather and leaves
     * loadState unchanged.
     */
    public static void requestWeather(final Context context, final String location) {
        fetchWeather(context, location);
    }


    /**
     * All rendering is handed to WidgetUpdateService; the given ids are not used, because
     * pushViews updates by component.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        WidgetUpdateService.requestUpdate(context);
    }

    /**
     * Size changes are ignored; the bitmap size comes only from the static constants.
     */
    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager,
                                          final int appWidgetId, final Bundle newOptions) {
    }

    @Override
    public void onEnabled(final Context context) {
        WidgetUpdateService.start(context);
        WidgetScheduler.schedule(context);
    }

    /**
     * After the bitmap is freed, the next renderBitmap call finds it null and allocates a new one.
     */
    @Override
    public void onDisabled(final Context context) {
        recycleBitmap();
        WidgetScheduler.cancel(context);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {

    }

    /**
     * Unlike onBatteryChanged, the caller decides whether weather is reloaded, and lastLocation is
     * not compared or updated.
     */
    public static void updateBatteryLevel(final Context context, boolean changeWeather, int level) {
        batteryLevel = level;
        pushViews(context, buildViews(context, changeWeather));
    }

    public static void onBatteryChanged(final Context context, int level) {
        batteryLevel = level;
        pushViews(context, createCurrentViews(context));
    }

    public static void refreshWidget(final Context context) {
        pushViews(context, createCurrentViews(context));
    }

    /**
     * The canvas is dropped together with the bitmap; otherwise renderBitmap would keep a canvas
     * bound to the recycled bitmap and draw into it.
     */
    private static void recycleBitmap() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (widgetCanvas != null) widgetCanvas = null;
    }

    /**
     * configureFormats must run before renderBitmap, because the drawing reads the time and date
     * strings that ClockFormatter was just set up to produce.
     */
    private static RemoteViews buildViews(final Context context, final boolean changeWeather) {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_main_3);
        configureFormats(context, changeWeather);
        views.setImageViewBitmap(R.id.widget_3, renderBitmap(context));

        // Built once and cached; the weather intent below is rebuilt on each call.
        if (!clickIntentReady) {
            clockClickIntent = ClockClickIntents.create(context);
            clickIntentReady = true;
        }
        if (clockClickIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock_3, clockClickIntent);
        }
        views.setOnClickPendingIntent(R.id.widget_weather_3, createWeatherClickIntent(context));
        return views;
    }

    /**
     * Example: with no city and an empty lastLocation, nothing reloads; when city X is first set,
     * lastLocation becomes X and weather reloads; later calls with X reuse the cached weather.
     * Clearing the city also counts as a change.
     */
    private static RemoteViews createCurrentViews(final Context context) {
        final String newLocation = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
        RemoteViews currentViews;
        if (!TextUtils.isEmpty(newLocation) || !TextUtils.isEmpty(lastLocation)) {
            if (lastLocation.equals(newLocation)) {
                currentViews = buildViews(context, false);
            } else {
                lastLocation = newLocation;
                currentViews = buildViews(context, true);
            }
        } else {
            currentViews = buildViews(context, false);
        }
        return currentViews;
    }

    /**
     * In 12-hour mode the hour string runs 01 to 12, which is what the hand-angle math in
     * drawWidget receives.
     */
    private static void configureFormats(final Context context, final boolean changeWeather) {
        if (DateFormat.is24HourFormat(context)) {
            ClockFormatter.getInstance().setTimeFormat("HH", "mm");
            use12HourClock = false;
        } else {
            ClockFormatter.getInstance().setTimeFormat("hh", "mm");
            use12HourClock = true;
        }
        // For CN the date parts carry their own suffixes, so drawWidget joins them with no spaces.
        if (Locale.getDefault().getCountry().equals("CN")) {
            ClockFormatter.getInstance().setDateFormat("MM月", "dd日", "yyyy年");
            ClockFormatter.getInstance().setWeekFormat("EEEE", Locale.ENGLISH);
        } else {
            ClockFormatter.getInstance().setDateFormat("MMM", "dd", "yyyy");
            ClockFormatter.getInstance().setWeekFormat("EEE", Locale.getDefault());
        }
        ClockFormatter.getInstance().update(context);
        // && binds tighter than ||, so this loads when changeWeather is true, or when there is no
        // cached weather and nothing has been tried yet.
        if (WeatherManager.getInstance(context).getCurrentWeather() == null && loadState == LoadState.UNKOWN
                || changeWeather) {
            // loadWeather re-enters createCurrentViews after setting LOADDING; since lastLocation
            // already matches and the state is no longer UNKOWN, that nested call does not load
            // again, so the recursion stops after one level.
            loadWeather(context);
        }
    }


    /**
     * Clearing to transparent before each draw keeps earlier hand positions and text from showing
     * through.
     */
    private static Bitmap renderBitmap(final Context context) {
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(widgetPixelWidth + padding * 2,
                    widgetPixelHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (widgetCanvas == null) {
            widgetCanvas = new Canvas(widgetBitmap);
        }
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);
        return widgetBitmap;
    }


    /**
     * Layers are drawn in this order: background, face images, hands, date text, battery, then
     * weather or status text. Later layers cover earlier ones.
     */
    private static void drawWidget(final Context context) {
        String country = Locale.getDefault().getCountry();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap widget_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Bitmap date_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_font);
        Bitmap hour_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_hour);
        Bitmap min_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_min);
        Bitmap date_bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_font1);

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // A 1:1 scale makes the next createBitmap an unscaled copy of the background.
        matrix.postScale(1f ,1f );
        Bitmap widget_bitmap = Bitmap.createBitmap(widget_bg,0,0,widget_bg.getWidth(),widget_bg.getHeight(),matrix,true);
        int bitmapWidth = widget_bitmap.getWidth();
        int bitmapHeight = widget_bitmap.getHeight();
        // Centres the background within the padded area; a background wider than widgetPixelWidth
        // pushes x below padding.
        int x = padding + (widgetPixelWidth - bitmapWidth) / 2;
        int y = padding + (widgetPixelHeight - bitmapHeight) / 2;
        // Clock pivot: horizontal centre of the background less 1dp, and 13% down from its top.
        int clock_x = x+widget_bitmap.getWidth()/2 - DisplayUtils.dpToPx(1f);
        int clock_y = y+(int) (widget_bitmap.getHeight() * 13 / 100f);
        // Each hand is placed with its bottom at the pivot, overlapping by 1dp, so rotating about
        // the pivot swings it around the clock centre.
        int hourx= clock_x - hour_bitmap.getWidth()/2 - DisplayUtils.dpToPx(0.5f);
        int houry = clock_y-hour_bitmap.getHeight() + DisplayUtils.dpToPx(1f);
        int minx = clock_x-min_bitmap.getWidth()/2;
        int miny = clock_y-min_bitmap.getHeight() + DisplayUtils.dpToPx(1f);
        widgetCanvas.drawBitmap(widget_bitmap, x, y, paint);
        widgetCanvas.drawBitmap(date_bitmap,(bitmapWidth-date_bitmap.getWidth())/2+x,(bitmapHeight-date_bitmap.getHeight())/2+y,paint);
        // Drawn at 25% across and 70% down, the same spot where drawBattery places its gauge
        // image.
        widgetCanvas.drawBitmap(date_bitmap1,(int)(bitmapWidth*25/100f)+x,(int) (bitmapHeight * 70 / 100f)+y,paint);

        // refresh the current time before reading its fields
        ClockFormatter.getInstance().refresh();
        String hour;
        String minute;
        String years;
        String day;
        String month;
        hour = ClockFormatter.getInstance().getHour();
        minute = ClockFormatter.getInstance().getMinute();
        years = ClockFormatter.getInstance().getYear();
        day = ClockFormatter.getInstance().getDay();
        month = ClockFormatter.getInstance().getMonth();
        ClockFormatter.getInstance().getWeek();
        Rect rect = new Rect();
        // Both strings must be non-empty; they are then parsed as integers.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            // 6 degrees per minute; 15 minutes gives 90, the 3 o'clock position.
            int min=Integer.parseInt(minute)*360/60;
            int hr;
            // 30 degrees per hour plus half a degree per minute, with integer division: 14:45
            // gives 2*30 + 45*30/60 = 60 + 22 = 82. A value of 12 takes the else branch and gives
            // 360, the same as 0.
            if(Integer.parseInt(hour) > 12) {
                hr = (Integer.parseInt(hour) - 12) * 360 / 12 + Integer.parseInt(minute) * 30 / 60;
            }else {
                hr=Integer.parseInt(hour) * 360 / 12 + Integer.parseInt(minute) * 30 / 60;
            }
            drawRotatedBitmap(widgetCanvas,hour_bitmap,hourx,houry,clock_x,clock_y,paint,hr);
            drawRotatedBitmap(widgetCanvas,min_bitmap,minx,miny,clock_x,clock_y,paint,min);
        }

        String dateStr = "";
        if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(day) && !TextUtils.isEmpty(years)) {
            if (country.equals("CN")) {
                // The Chinese date runs year, month, day. A fresh Paint drops any typeface here,
                // so this text uses the default font.
                dateStr = years+ month +day;
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            } else {
                dateStr = month + " " + day + " " + years;
                paint.setTypeface(FontLoader.DoOgzJiZ(context, context
                        .getResources()
                        .getString(R.string.date_font_type_3)));
            }
            // Fake bold applies to whichever paint the branch above left in place.
            paint.setFakeBoldText(true);
            //设置一个文字写入的位置
            paint.setTextAlign(Paint.Align.CENTER);
            //设置字体大小
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            //画笔颜色
            paint.setColor(context.getResources().getColor(R.color.date_font_color_3));
            // drawText uses y as the baseline, so adding the measured text height below moves the
            // top of the text to about the fractional offset.
            paint.getTextBounds(dateStr, 0, dateStr.length(), rect);
            //计算出写入的位置
            int dateStrx = (bitmapWidth * 261 / baseWidthDp)+x+ DisplayUtils.dpToPx(1f);
            // Offsets are fractions of the background: with bitmapWidth 1048 and baseWidthDp 524,
            // 1048 * 261 / 524 = 522 px. Because of centre alignment, this is the middle of the
            // text.
            int dateStry = (bitmapHeight * 313 / baseHeightDp)+y + rect.height()+DisplayUtils.dpToPx(1f);
            //写入文字
            widgetCanvas.drawText(dateStr, dateStrx, dateStry, paint);

        }
        // Draws onto the same shared canvas, so it must run after renderBitmap has bound
        // widgetCanvas.
        drawBattery(context);
        final CurrentWeather currentWeather = WeatherManager.getInstance(context).getCurrentWeather();
        if (currentWeather != null) {
            // The mapper turns the condition text and weather id into a drawable resource.
            int iconCondition = WeatherIconMapper.getIconResId(
                    currentWeather.weather.currentCondition.getCondition(),
                    currentWeather.weather.currentCondition.getWeatherId());
          //画出天气的图片
            Bitmap weather_bitmap = BitmapFactory.decodeResource(context.getResources(),iconCondition);
            int weather_width = weather_bitmap.getWidth();
            int weather_height = weather_bitmap.getHeight();
            // 取得想要缩放的matrix参数
            Matrix weather = new Matrix();
            // The icon is drawn at half its decoded size.
            weather.postScale(0.5f ,0.5f );
            Bitmap lastWeather = Bitmap.createBitmap(weather_bitmap,0,0,weather_width,weather_height,weather,true);
            //计算出天气图片的x y的位置
            int weather_x =(bitmapWidth - lastWeather.getWidth())/2+x;
            // Centred horizontally, 35% down the background, raised by 1dp.
            int weather_y = (int)(bitmapHeight * 35/ 100f)+y-DisplayUtils.dpToPx(1f);
            widgetCanvas.drawBitmap(lastWeather,weather_x,weather_y,paint);

            String tempUnit = WeatherSettings.getTempUnit(context.getContentResolver());
            WeatherSettings.getLocation(context.getContentResolver());
            boolean isCelsius = tempUnit.equals(celsiusUnit);
            // The cast truncates toward zero, so 71.8 becomes 71 before convertTemp is applied
            // with the chosen unit.
            final int temp = (int) currentWeather.weather.temperature.getTemp();
            final int adjustedTemp = WeatherSettings.convertTemp(temp, isCelsius);
            String degree = "°";
            // For example 22, the degree sign and C give 22°C.
            String conditionStr = adjustedTemp + degree + tempUnit;
            if (!TextUtils.isEmpty(conditionStr)) {
                paint.setTypeface(FontLoader.DoOgzJiZ(context, context
                        .getResources()
                        .getString(R.string.temp_font_type_3)));
                // For CN the typeface just set is dropped with the fresh paint, so the temperature
                // uses the default font.
                if (country.equals("CN")) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }
                paint.setFakeBoldText(true);
                //设置一个文字写入的位置
                paint.setTextAlign(Paint.Align.CENTER);
                //设置字体大小
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp_font_size_3));
                paint.setColor(context.getResources().getColor(R.color.temp_font_color_3));
                paint.getTextBounds(conditionStr, 0, conditionStr.length(), rect);
                //计算出写入的位置
                int textX = (bitmapWidth * 261 / baseWidthDp)+x+ DisplayUtils.dpToPx(1f);
                // Uses the same horizontal centre as the date, at 146 parts of the base height,
                // plus 5dp.
                int textY = (bitmapHeight * 146 / baseHeightDp)+y + rect.height() + DisplayUtils.dpToPx(5f);
                //写入文字
                widgetCanvas.drawText(conditionStr, textX, textY, paint);

            }

        }else{
            // Stays empty unless one of the listed states matches.
            String text = "";
            paint.setTypeface(FontLoader.DoOgzJiZ(context, context
                    .getResources()
                    .getString(R.string.loading_font_type_3)));
            //设置一个文字写入的位置
            paint.setTextAlign(Paint.Align.CENTER);
            //设置字体大小
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color_3));

            if (loadState == LoadState.FAILED || loadState == LoadState.UNKOWN) {
                text = context.getResources().getString(R.string.weather_no_data_1);
            } else if (loadState == LoadState.LOADDING) {
                text = context.getResources().getString(R.string.text_loading);
            } else if (loadState == LoadState.NOPROVIDER) {
                text = context.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(text, 0, text.length(), rect);
            //计算出写入的位置
            int textX = (bitmapWidth * 261 / baseWidthDp)+x+DisplayUtils.dpToPx(1f);
            int textY = (bitmapHeight * 146 / baseHeightDp)+y + rect.height()+ DisplayUtils.dpToPx(5f);
            //写入文字
            widgetCanvas.drawText(text, textX, textY, paint);
        }
    }
    /**
     * Decodes the background again only to get its size, so the same x and y as drawWidget can be
     * computed. It then writes the percentage and draws one of ten gauge images chosen from
     * batteryLevel.
     */
    public static void drawBattery(final Context context) {

        String country = Locale.getDefault().getCountry();
        String percent = "%";
        Bitmap widget_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(1f ,1f );
        Bitmap widget_bitmap = Bitmap.createBitmap(widget_bg,0,0,widget_bg.getWidth(),widget_bg.getHeight(),matrix,true);

        Bitmap battery_10 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_10);
        Bitmap battery_20 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_20);
        Bitmap battery_30 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_30);
        Bitmap battery_40 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_40);
        Bitmap battery_50 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_50);
        Bitmap battery_60 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_60);
        Bitmap battery_70 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_70);
        Bitmap battery_80 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_80);
        Bitmap battery_90 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_90);
        Bitmap battery_100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery3_100);

        // The identity matrix makes these unscaled copies of each decoded gauge image.
        Bitmap battery_10_bitmap = Bitmap.createBitmap(battery_10,0,0,battery_10.getWidth(),battery_10.getHeight(),matrix,true);
        Bitmap battery_20_bitmap = Bitmap.createBitmap(battery_20,0,0,battery_20.getWidth(),battery_20.getHeight(),matrix,true);
        Bitmap battery_30_bitmap = Bitmap.createBitmap(battery_30,0,0,battery_30.getWidth(),battery_30.getHeight(),matrix,true);
        Bitmap battery_40_bitmap = Bitmap.createBitmap(battery_40,0,0,battery_40.getWidth(),battery_40.getHeight(),matrix,true);
        Bitmap battery_50_bitmap = Bitmap.createBitmap(battery_50,0,0,battery_50.getWidth(),battery_50.getHeight(),matrix,true);
        Bitmap battery_60_bitmap = Bitmap.createBitmap(battery_60,0,0,battery_60.getWidth(),battery_60.getHeight(),matrix,true);
        Bitmap battery_70_bitmap = Bitmap.createBitmap(battery_70,0,0,battery_70.getWidth(),battery_70.getHeight(),matrix,true);
        Bitmap battery_80_bitmap = Bitmap.createBitmap(battery_80,0,0,battery_80.getWidth(),battery_80.getHeight(),matrix,true);
        Bitmap battery_90_bitmap = Bitmap.createBitmap(battery_90,0,0,battery_90.getWidth(),battery_90.getHeight(),matrix,true);
        Bitmap battery_100_bitmap = Bitmap.createBitmap(battery_100,0,0,battery_100.getWidth(),battery_100.getHeight(),matrix,true);
        int bw = widget_bitmap.getWidth();
        int bh = widget_bitmap.getHeight();
        int x = padding + (widgetPixelWidth - bw) / 2;
        int y = padding + (widgetPixelHeight - bh) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rect = new Rect();
        String batteryStr;
        // At 0 or below no percentage text is drawn, but the lowest gauge image still is.
        if (batteryLevel > 0) {
            batteryStr = batteryLevel + percent;
            paint.setTypeface(FontLoader.DoOgzJiZ(context, context
                    .getResources()
                    .getString(R.string.battery_font_type)));
            if (country.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            //设置字体大小
            paint.setTextSize(context.getResources().getDimension(R.dimen.battery_font_size));
            paint.setColor(context.getResources().getColor(R.color.battery_font_color));
            paint.getTextBounds(batteryStr, 0, batteryStr.length(), rect);
            //计算出写入的位置
            int textX = (bw * 332 / baseWidthDp)+x+DisplayUtils.dpToPx(1f);
            // Left-aligned, so the text starts at 332 parts of the base width; the top sits near
            // 364 parts of the base height.
            int textY = (bh * 364 / baseHeightDp)+y + rect.height()+DisplayUtils.dpToPx(0f);
            //写入文字
            widgetCanvas.drawText(batteryStr, textX, textY, paint);

        }
        // The level falls into one ten-point bucket: 55 draws the 60 image, any value of 10 or
        // below (0 and negatives included) draws the 10 image, and values above 100 draw none.
        if(batteryLevel <= 10){
            widgetCanvas.drawBitmap(battery_10_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>10) && (batteryLevel<=20)){
            widgetCanvas.drawBitmap(battery_20_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>20) && (batteryLevel<=30)){
            widgetCanvas.drawBitmap(battery_30_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>30) && (batteryLevel<=40)){
            widgetCanvas.drawBitmap(battery_40_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>40) && (batteryLevel<=50)){
            widgetCanvas.drawBitmap(battery_50_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>50) && (batteryLevel<=60)){
            widgetCanvas.drawBitmap(battery_60_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>60) && (batteryLevel<=70)){
            widgetCanvas.drawBitmap(battery_70_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>70) && (batteryLevel<=80)){
            widgetCanvas.drawBitmap(battery_80_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>80) && (batteryLevel<=90)){
            widgetCanvas.drawBitmap(battery_90_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
        if( (batteryLevel>90) && (batteryLevel<=100)){
            widgetCanvas.drawBitmap(battery_100_bitmap,bw*25/100f+x,(int) (bh * 70 / 100f)+y,paint);

        }
    }

    public static void loadWeather(final Context context) {
        // A load already running returns at once, so repeated calls during LOADDING start no
        // second request.
        if (loadState != LoadState.LOADDING) {
            loadState = LoadState.LOADDING;
            createCurrentViews(context);

            PreferenceManager.getDefaultSharedPreferences(context);
            //获取城市
            String location = WeatherLocationPreference.getCityId(WeatherSettings.getLocation(context.getContentResolver()));
            // With no configured city, the device location is searched instead, if a location
            // provider is set.
            if (TextUtils.isEmpty(location)) {
                //没有设置
                String provider = WeatherSettings.getLocationProvider(context);
                if (provider == null) {
                    // With no provider the state becomes NOPROVIDER and the widget shows the
                    // no-location text.
                    loadState = LoadState.NOPROVIDER;
                    createCurrentViews(context);
                    refreshWidget(context);
                } else {
                    WeatherClient weatherClient = WeatherManager.getInstance(context).getClient();
                    if (weatherClient != null) {
                        try {
                            // The lookup is asynchronous; the outcome is left to
                            // LocationSearchCallback.
                            weatherClient.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationSearchCallback(context));
                        } catch (final LocationProviderNotFoundException | SecurityException e) {
                            loadState = LoadState.FAILED;
                            pushViews(context, createCurrentViews(context));
                        }
                    } else {
                        // Without a client no search can start, so the state is set to FAILED
                        // immediately.
                        loadState = LoadState.FAILED;
                        pushViews(context, createCurrentViews(context));
                    }
                }
            } else {
                // A configured city is requested directly, with no location search.
                fetchWeather(context, location);
            }
        }
    }



    /**
     * Sets the shared client config (up to 3 results, 3 forecast days, imperial units), then sends
     * current-condition and forecast requests for the same location. On success loadState is not
     * changed here; only a missing API key sets FAILED.
     */
    private static void fetchWeather(final Context context, final String location) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient weatherClient = WeatherManager.getInstance(context).getClient();
        //获取一个config 里面有个多去天气的配置
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_WEATHER_API_KEY";
        //获取天气和温度的单位
        pref.getString(context.getString(R.string.pref_key_temp_unit),
                        fahrenheitUnit);
        //set the condigition
        config.maxResult = 3;
        config.numDays = 3;
        //温度的单位
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        //更新配置
        weatherClient.updateWeatherConfig(config);
        //request to net
        final WeatherRequest request = new WeatherRequest(location);
        //request the accurate the weather data from the site
        try {
            // Both requests use the same WeatherRequest; if the first throws, the forecast request
            // is never sent.
            weatherClient.getCurrentCondition(request, new CurrentConditionCallback(context));
            weatherClient.getForecastWeather(request, new ForecastCallback(context));
        } catch (final ApiKeyRequiredException e) {
            loadState = LoadState.FAILED;
            pushViews(context, createCurrentViews(context));
        }
    }



    /**
     * Addresses the provider by component, so every instance of this widget receives the same
     * views.
     */
    private static void pushViews(final Context context, final RemoteViews views) {
        final ComponentName widget = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    }

    /**
     * Request code 0 and flags 0, so equal intents for this activity share one PendingIntent.
     */
    private static PendingIntent createWeatherClickIntent(final Context context) {
        return PendingIntent.getActivity(context, 0,
                new Intent(context, WeatherActivity.class), 0);
    }


    /**
     * Rotates the canvas about the pivot and then draws at the unrotated position, so the bitmap
     * appears turned by pRotate degrees around the pivot. save and restore put the canvas back for
     * later drawing, and a zero angle skips rotation.
     */
    static void drawRotatedBitmap(Canvas pCanvas, Bitmap pBitmap, float pX, float pY,
                                  float pPivotX, float pPivotY, Paint pPaint, float pRotate) {

        pCanvas.save();

        if (pRotate != 0) {
            pCanvas.rotate(pRotate, pPivotX, pPivotY);
        }
        pCanvas.drawBitmap(pBitmap, pX, pY, pPaint);
        if (pRotate != 0) {
            pCanvas.rotate(-pRotate, pPivotX, pPivotY);
        }
        pCanvas.restore();

    }


}
