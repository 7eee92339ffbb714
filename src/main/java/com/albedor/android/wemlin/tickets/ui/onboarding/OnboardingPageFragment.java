package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * Fragment representing single onboarding page for each page in the pager.
 * 
 */
public final class OnboardingPageFragment extends Fragment {
    private int backgroundColor;
    private int textResId;
    private int titleResId;
    private int textColor;
    private int titleColor;
    private int imageResId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from newInstance. A missing key reads as 0, not as the -1 "not
        // set" marker.
        Bundle bundle = getArguments();
        this.backgroundColor = bundle.getInt("colorForBackground");
        this.textResId = bundle.getInt("textResource");
        this.imageResId = bundle.getInt("imageResource");
        this.titleResId = bundle.getInt("screenTitle");
        this.textColor = bundle.getInt("colorForText");
        this.titleColor = bundle.getInt("colorForTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root of the layout are not applied.
        final View result = inflater.inflate(R.layout.partial_onboarding_prototype, null);
        final ImageView image = (ImageView) result.findViewById(R.id.imageView);
        final TextView textView = (TextView) result.findViewById(R.id.text);
        final TextView title = (TextView) result.findViewById(R.id.textTitle);

        if (textView != null) {
            // -1 means "leave as in the layout" for each resource and color.
            if (textResId != -1) {
                textView.setText(textResId);
            }
            // Color.WHITE is -1 as an int, so a white color counts as "not set" and the layout
            // color stays.
            if (textColor != -1) {
                textView.setTextColor(textColor);
            }
            if (backgroundColor != -1) {
                textView.setBackgroundColor(backgroundColor);
            }
        }
        if (image != null && imageResId != -1) {
            image.setImageResource(imageResId);
        }
        if (backgroundColor != -1) {
            result.setBackgroundColor(backgroundColor);
        }
        if (title != null ) {
            if (titleResId != -1) {
                title.setText(titleResId);
            }
            if (titleColor != -1) {
                title.setTextColor(titleColor);
            }
            if (backgroundColor != -1) {
                title.setBackgroundColor(backgroundColor);
            }
        }

        return result;
    }

    /**
     * Creates fragment for the onboarding pager.
     * 
     * @param title
     *        - string resource id of the screen title
     * @param backgroundColor
     *        - the background color of the screen
     * @param textResId
     *        - text resource id to be displayed or -1 if no text to be displayed
     * @param imageResId
     *        - image resource id which will be displayed in the middle of the screen or -1 if no image to be displayed
     * @param textColor
     *        - color of the text
     * @param titleColor
     *        - color of the title
     * @return fragment instance for the screen
     */
    public static OnboardingPageFragment newInstance(int title, int backgroundColor, int textResId,int imageResId, int textColor,int titleColor) {
        // These keys must match the ones read in onCreate.
        Bundle b = new Bundle();
        b.putInt("colorForBackground", backgroundColor);
        b.putInt("textResource", textResId);
        b.putInt("imageResource", imageResId);
        b.putInt("screenTitle", title);
        b.putInt("colorForTitle", titleColor);
        b.putInt("colorForText", textColor);

        OnboardingPageFragment fragment = new OnboardingPageFragment();
        fragment.setArguments(b);

        return fragment;
    }
}
