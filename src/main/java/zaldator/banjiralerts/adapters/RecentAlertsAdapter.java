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

/**
 * Binds recent alert rows: a static map of the alert point, the district, the message, a blinking
 * severity label and a share button that sends a snapshot of the row.
 */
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
     * Static, so every new adapter overwrites it for all instances.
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
        // v, recentAlertModel and textSeverity are fields reassigned on every getView call. The
        // share listener reads them when clicked, not when bound.
        v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(cellResource, null);
        }
        recentAlertModel = items.get(position);
        if (recentAlertModel != null) {
            // Initialize
            NetworkImageView avatar = (NetworkImageView) v.findViewById(R.id.imageViewMap);

            // Puts a red marker at the alert's coordinates on a 400x200 map at zoom 13.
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
            blinkText(textSeverity);
            // Only WARNING and DANGER change the text colour.
            if (recentAlertModel.Severity.equals("WARNING")) {
                textSeverity.setTextColor(context.getResources().getColor(R.color.warning));
            } else if (recentAlertModel.Severity.equals("DANGER")) {
                textSeverity.setTextColor(context.getResources().getColor(R.color.danger));
            }
            try {
                textTime.setText(getBeautifiedTS(recentAlertModel.DateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the blink so the captured bitmap does not catch the label mid-fade;
                    // blinking restarts right after capture.
                    textSeverity.clearAnimation();
                    v.setDrawingCacheEnabled(true);
                    Bitmap bitmap = v.getDrawingCache();
                    blinkText(textSeverity);
                    String pathofBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"title", null);
                    Uri bmpUri = Uri.parse(pathofBmp);
                    final Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
                    // Needed because the context passed in is not necessarily an Activity.
                    emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent1.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    emailIntent1.setType("image/png");
                    context.startActivity(emailIntent1);
                }
            });
        }
        return v;
    }

    private void blinkText(TextView myText) {
        // Fades the label fully in and out every 50 ms, forever, after a 20 ms initial delay.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        myText.startAnimation(anim);
    }

    private CharSequence getBeautifiedTS(String date) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date d = inFormat.parse(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Relative to the adapter's construction time, not the moment the row is drawn.
        return DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), calendar.getTimeInMillis(), 0);
    }
}
