/*
 * Turns a list of AdItem into rows of the given layout, each showing the app name and an icon
 * requested through the shared Volley image loader.
 */
package sollelin.smart.tools.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import sollelin.smart.tools.MitUtils.AdsGridServiceUtils.AppController;
import sollelin.smart.tools.R;

public class AdsListAdapter extends ArrayAdapter<AdItem> {

    private Activity activity;
    private int layoutId;

    public AdsListAdapter(Activity activity, int layoutId, ArrayList<AdItem> adsList) {
        super(activity, layoutId, adsList);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused; otherwise the layout is inflated without attaching it, since
        // the adapter hands the row back to its parent itself.
        if (view == null) view = activity.getLayoutInflater().inflate(layoutId, parent, false);

        AdItem item = getItem(position);
        TextView appNameText = view.findViewById(R.id.txt_appname_adsitem);
        ImageView appIconImage = view.findViewById(R.id.img_appicon_adsitem);

        appNameText.setText(item.getAppName());
        // Zero ids give no placeholder or error image; the listener puts the bitmap into the view
        // when the loader delivers it.
        AppController.getInstance().getImageLoader().get(item.getIconUrl(),
                ImageLoader.getImageListener(appIconImage, 0, 0));
        return view;
    }
}
