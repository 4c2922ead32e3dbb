/*
 * Binds each recent flood alert to a list row: a static map image with a red marker at the alert's
 * coordinates, the district, the message, a blinking severity label coloured by level, and a
 * relative timestamp. getView reuses or inflates the row, fills it from the model at that position
 * and attaches a share listener to the row's button. When pressed, the listener captures the row
 * as a bitmap, stores it in the device image collection and starts an image send intent. Relative
 * times are measured against the moment set in the constructor.
 */
package com.zaldator.banjiralerts.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zaldator.banjiralerts.R;
import zaldator.banjiralerts.global.Fonts;
import com.zaldator.banjiralerts.model.RecentAlertModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecentAlertsAdapter extends ArrayAdapter<RecentAlertModel> {

    Context context;
    int cellResource;
    LayoutInflater inflater;
    Fonts fonts;
    List<RecentAlertModel> items;
    ProgressDialog progressDialog;
    RecentAlertModel recentAlertModel;
    /**
     * v, textSeverity and imgBtnShare hold whatever row the latest getView call bound, so each
     * bind overwrites them; anything that must keep one particular row copies them to locals
     * first.
     */
    View v;
    TextView textSeverity;
    Button imgBtnShare;
    /**
     * Static, so constructing any adapter resets it for every instance; calendar takes its time
     * once and becomes the reference point for getBeautifiedTS.
     */
    static Date today;
    Calendar calendar;

    ImageLoader imgLoader;

    public RecentAlertsAdapter(Context context, int cellResource, List<RecentAlertModel> result, ImageLoader imgLoader) {
        super(context, cellResource, result);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        fonts = new Fonts(this.context);
        this.items = result;
        this.imgLoader = imgLoader;
        this.cellResource = cellResource;

        today = new Date();

        calendar = Calendar.getInstance();
        calendar.setTime(today);

        this.progressDialog = new ProgressDialog(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView offers a recycled row when it has one; otherwise the cell layout is inflated
        // without a parent.
        v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.cellResource, null);
        }

        recentAlertModel = items.get(position);
        if (recentAlertModel != null) {
            NetworkImageView avatar = (NetworkImageView) v.findViewById(R.id.imageViewMap);

            // One red marker at Lat,Long, zoom 13, 400x200 pixels; the coordinate values are
            // concatenated as-is into the query string.
            String url = "https://maps.googleapis.com/maps/api/staticmap?markers=color:red|"+recentAlertModel.Lat+","+recentAlertModel.Long+"&zoom=13&size=400x200&key=YOUR_GOOGLE_MAPS_API_KEY";

            avatar.setImageUrl(url, imgLoader);

            TextView textLocation = (TextView) v.findViewById(R.id.textLocation);
            TextView textMessage = (TextView) v.findViewById(R.id.textMessage);
            TextView textTime = (TextView) v.findViewById(R.id.textTime);
            textSeverity = (TextView) v.findViewById(R.id.textSeverity);
            imgBtnShare = (Button)v.findViewById(R.id.btnShare);

            textLocation.setTypeface(fonts.getRobotoLight());

            textLocation.setText(recentAlertModel.District);
            textMessage.setText(recentAlertModel.Message);
            textSeverity.setText(recentAlertModel.Severity);
            // startAnimation replaces any animation still running on a recycled label, so each
            // bind restarts the blink.
            blinkText(textSeverity);

            // WARNING and DANGER have their own colours; any other severity gets the normal one,
            // so a recycled row does not keep its earlier alert's colour.
            if (recentAlertModel.Severity.equals("WARNING")) {
                textSeverity.setTextColor(context.getResources().getColor(R.color.warning));
            } else if (recentAlertModel.Severity.equals("DANGER")) {
                textSeverity.setTextColor(context.getResources().getColor(R.color.danger));
            } else {
                textSeverity.setTextColor(context.getResources().getColor(R.color.normal));
            }

            // If DateTime does not match the expected pattern, textTime is left empty.
            try {
                // Example: a DateTime three hours before the adapter was built renders as "3 hours
                // ago".
                textTime.setText(getBeautifiedTS(recentAlertModel.DateTime));
            } catch (ParseException e) {
                textTime.setText("");
                e.printStackTrace();
            }

            // The listener keeps this row and its label; the fields move on with the next bind.
            final View row = v;
            final TextView rowSeverity = textSeverity;
            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the blink so the label is captured at full opacity rather than
                    // mid-fade; the blink restarts once the bitmap has been taken.
                    rowSeverity.clearAnimation();

                    // getDrawingCache returns the row's rendered bitmap only after the drawing
                    // cache is enabled.
                    row.setDrawingCacheEnabled(true);
                        /*
                        You perform all these to take screenshot
                         */
                    Bitmap bitmap = row.getDrawingCache();
                    blinkText(rowSeverity);
                        /*
                        This line below is to convert the screenshot into URI for sharing.
                         */
                    String pathofBmp=
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"title", null);
                    // insertImage answers null when the image could not be saved: nothing to share.
                    if (pathofBmp == null) {
                        Toast.makeText(context, "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri bmpUri = Uri.parse(pathofBmp);

                        /*
                        These following lines is to take data (i.e. the image) to the share interface.
                         You start sharing the image captured
                         */
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an
                    // Activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/png");

                    context.startActivity(shareIntent);

                }
            });
        }

        return v;
    }


    private void blinkText(TextView myText) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        // Fades in over 50 ms after a 20 ms offset, then reverses and repeats forever, giving a
        // fast flicker.
        anim.setDuration(50); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        myText.startAnimation(anim);
    }



    /**
     * Parses "dd/MM/yyyy HH:mm" in the default time zone and formats the span to calendar's time;
     * a minResolution of 0 lets spans under a minute show in seconds. A string that does not match
     * throws ParseException to the caller.
     */
    private CharSequence getBeautifiedTS(String date) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date d = sdf.parse(date);

        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), calendar.getTimeInMillis(), 0);
    }
}
