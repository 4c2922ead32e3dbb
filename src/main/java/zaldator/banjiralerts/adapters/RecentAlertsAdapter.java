/*
 * Binds RecentAlertModel items to list rows. Each row shows a static map of the alert's
 * coordinates, the district and message, a blinking colour-coded severity label and a time
 * relative to when the adapter was constructed. A row's share button captures that row as a
 * bitmap, saves it to the device's media store and sends its URI with an ACTION_SEND intent.
 */
package zaldator.banjiralerts.adapters;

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

import zaldator.banjiralerts.R;
import zaldator.banjiralerts.global.Fonts;
import zaldator.banjiralerts.model.RecentAlertModel;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecentAlertsAdapter extends ArrayAdapter<RecentAlertModel> {

    Context context;
    LayoutInflater inflater;
    Fonts fonts;
    List<RecentAlertModel> items;
    ImageLoader imgLoader;
    int cellResource;
    RecentAlertModel recentAlertModel;
    TextView textSeverity;
    Button imgBtnShare;
    /**
     * Static, so each new adapter overwrites it for all instances; calendar keeps this adapter's
     * copy as the reference for relative times.
     */
    static Date today;
    Calendar calendar;
    ProgressDialog progressDialog;
    View v;

    public RecentAlertsAdapter(Context context, int cellResource, List<RecentAlertModel> result, ImageLoader imgLoader) {
        super(context, cellResource, result);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        fonts = new Fonts(this.context);
        items = result;
        this.imgLoader = imgLoader;
        this.cellResource = cellResource;
        today = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(today);
        progressDialog=new ProgressDialog(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // v, recentAlertModel and textSeverity are fields reassigned on every getView call, so the
        // share listener keeps its own row and label.
        v = convertView;
        // A recycled row is reused when one is given; a new row is inflated without a parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(cellResource, null);
        }
        recentAlertModel = items.get(position);
        if (recentAlertModel != null) {
            // Initialize
            NetworkImageView avatar = (NetworkImageView) v.findViewById(R.id.imageViewMap);

            // Requests a static map image with a red marker at Lat,Long, zoom 13 and size 400x200,
            // loaded through the supplied ImageLoader.
            String url = "https://maps.googleapis.com/maps/api/staticmap?markers=color:red|" +
                    recentAlertModel.Lat + "," + recentAlertModel.Long + "&zoom=13&size=400x200&key=YOUR_API_KEY";
            avatar.setImageUrl(url, imgLoader);

            TextView textLocation = (TextView) v.findViewById(R.id.textLocation);
            TextView textMessage = (TextView) v.findViewById(R.id.textMessage);
            TextView textTime = (TextView) v.findViewById(R.id.textTime);
            textSeverity = (TextView) v.findViewById(R.id.textSeverity);
            imgBtnShare = (Button) v.findViewById(R.id.btnShare);

            textLocation.setTypeface(fonts.getRobotoLight());
            textLocation.setText(recentAlertModel.District);
            textMessage.setText(recentAlertModel.Message);
            textSeverity.setText(recentAlertModel.Severity);
            // Restarted on every bind, recycled rows included.
            blinkText(textSeverity);
            // WARNING and DANGER have their own colours; any other severity gets the normal one.
            if (recentAlertModel.Severity.equals("WARNING")) {
                textSeverity.setTextColor(context.getResources().getColor(R.color.warning));
            } else if (recentAlertModel.Severity.equals("DANGER")) {
                textSeverity.setTextColor(context.getResources().getColor(R.color.danger));
            } else {
                textSeverity.setTextColor(context.getResources().getColor(R.color.normal));
            }
            // A DateTime that fails to parse leaves the time blank rather than failing the whole
            // row.
            try {
                textTime.setText(getBeautifiedTS(recentAlertModel.DateTime));
            } catch (ParseException e) {
                textTime.setText("");
                e.printStackTrace();
            }

            final View row = v;
            final TextView rowSeverity = textSeverity;
            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the blink before the row's drawing cache is read, and restarts it once
                    // the bitmap is taken.
                    rowSeverity.clearAnimation();
                    row.setDrawingCacheEnabled(true);
                    Bitmap bitmap = row.getDrawingCache();
                    blinkText(rowSeverity);
                    String pathofBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"title", null);
                    // Null when the image could not be saved: there is nothing to share.
                    if (pathofBmp == null) {
                        Toast.makeText(context, "An error has occcured. Please try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri bmpUri = Uri.parse(pathofBmp);
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Required because context may not be an Activity, and starting an activity
                    // from a non-Activity context needs a new task.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/png");
                    context.startActivity(shareIntent);
                }
            });
        }
        return v;
    }

    /**
     * Fades alpha from 0 to 1 over 50 ms after a 20 ms offset, reversing forever, so the label
     * flickers until its animation is cleared.
     */
    private void blinkText(TextView myText) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        myText.startAnimation(anim);
    }

    /**
     * Parses dd/MM/yyyy HH:mm and returns a span relative to the construction-time calendar; a
     * mismatched string throws ParseException, which getView catches.
     */
    private CharSequence getBeautifiedTS(String date) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date d = inFormat.parse(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), calendar.getTimeInMillis(), 0);
    }
}
