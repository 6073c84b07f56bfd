/*
 * Shows a dialog where the user picks video tracks for an ExoPlayer DefaultTrackSelector.
 * newInstance reads the selector's current mapped track info and creates one tab fragment per
 * non-empty video renderer, each seeded with that renderer's disabled flag and override. It
 * records the tab in tabFragments and its renderer type in rendererTypes. onCreateView then builds
 * a pager over those tabs, wiring Cancel to ButtonClickListener and OK to TaggedClickListener kind
 * 0, which calls positiveListener. Each tab's TrackSelectionView writes the user's changes back
 * into that tab's fields. onDismiss forwards to the listener supplied to newInstance.
 */
package com.pelsalin.videocryptsdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackSelectionFragment extends DialogFragment {
    /**
     * The key is the renderer index from the mapped track info, not the tab position, so keys can
     * have gaps. The pager adapter uses only size().
     */
    public final SparseArray<TrackSelectionTabFragment> tabFragments = new SparseArray<>();
    /**
     * This runs parallel to tabFragments in insertion order. The pager adapter indexes it by tab
     * position.
     */
    public final ArrayList<Integer> rendererTypes = new ArrayList<>();
    /**
     * newInstance sets the positive listener only when the selector has mapped track info;
     * otherwise it stays null. The dismiss listener is always the one supplied.
     */
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnDismissListener dismissListener;
    public static final int NO_REQUEST_CODE = 0;

    public TrackSelectionFragment() {
        // Retaining the instance keeps the listeners and tab maps across configuration changes.
        // They live only in fields, not in arguments or saved state.
        setRetainInstance(true);
    }

    public static final class TrackSelectionTabFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {

        /**
         * newInstance fills all of these before the view is created. onTrackSelectionChanged then
         * replaces rendererDisabled and selectionOverrides as the user interacts.
         */
        public MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
        public int rendererIndex;
        public boolean allowAdaptiveSelections;
        public boolean allowMultipleOverrides;
        public boolean rendererDisabled;
        public List<DefaultTrackSelector.SelectionOverride> selectionOverrides;

        @Override // androidx.fragment.app.Fragment
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(Layouts.exo_track_selection_dialog, viewGroup, false);
            TrackSelectionView trackSelectionView = inflate.findViewById(Ids.exo_track_selection_view);
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(this.allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(this.allowAdaptiveSelections);
            // Passing this as the listener makes every change in the view land in this fragment's
            // fields.
            trackSelectionView.init(this.mappedTrackInfo, this.rendererIndex, this.rendererDisabled, this.selectionOverrides, null, this);
            return inflate;
        }

        public TrackSelectionTabFragment() {
            setRetainInstance(true);
        }

        @Override // com.google.android.exoplayer2.ui.TrackSelectionView.TrackSelectionListener
        public void onTrackSelectionChanged(boolean z, List<DefaultTrackSelector.SelectionOverride> list) {
            this.rendererDisabled = z;
            this.selectionOverrides = list;
        }
    }


    public final class TrackSelectionPagerAdapter extends FragmentPagerAdapter {
        public TrackSelectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return tabFragments.valueAt(i);
        }

        @Override
        public int getCount() {
            // There is one page per tab fragment, so no video renderers means an empty pager.
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            Resources resources = getResources();
            // Only video renderers get a tab
            if (rendererTypes.get(i).intValue() != 2) {
                throw new IllegalArgumentException();
            }
            return resources.getString(Strings.exo_track_selection_title_video);
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppCompatDialog(getActivity(), Styles.TrackSelectionDialogThemeOverlay);
        dialog.setTitle("Select Tracks");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layouts.track_selection_dialog_new, container, false);
        TabLayout tabLayout = rootView.findViewById(Ids.track_selection_dialog_tab_layout);
        ViewPager viewPager = rootView.findViewById(Ids.track_selection_dialog_view_pager);
        Button button = rootView.findViewById(Ids.track_selection_dialog_cancel_button);
        Button button2 = rootView.findViewById(Ids.track_selection_dialog_ok_button);
        viewPager.setAdapter(new TrackSelectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With zero or one tab there is nothing to switch between, so the tab strip is hidden.
        tabLayout.setVisibility(tabFragments.size() <= 1 ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new ButtonClickListener(this));
        button2.setOnClickListener(new TaggedClickListener(this));
        return rootView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after the superclass handling.
        dismissListener.onDismiss(dialog);
    }

    public static TrackSelectionFragment newInstance(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
        trackSelectionFragment.dismissListener = onDismissListener;
        // With no mapped track info yet, the fragment is returned with no tabs and no positive listener.
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            trackSelectionFragment.positiveListener = new TrackSelectionClickListener(parameters, mappedTrackInfo, trackSelectionFragment, trackSelector);
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                // Only non-empty video renderers are shown
                if ((trackGroups.length != 0 && mappedTrackInfo.getRendererType(i) == 2 ? 1 : 0) != 0) {
                    int rendererType = mappedTrackInfo.getRendererType(i);
                    TrackSelectionTabFragment trackSelectionTabFragment = new TrackSelectionTabFragment();
                    boolean rendererDisabled = parameters.getRendererDisabled(i);
                    DefaultTrackSelector.SelectionOverride selectionOverride = parameters.getSelectionOverride(i, trackGroups);
                    trackSelectionTabFragment.mappedTrackInfo = mappedTrackInfo;
                    trackSelectionTabFragment.rendererIndex = i;
                    trackSelectionTabFragment.rendererDisabled = rendererDisabled;
                    // At most one override is carried per renderer: a singleton if one exists,
                    // otherwise an empty list.
                    trackSelectionTabFragment.selectionOverrides = selectionOverride != null ? Collections.singletonList(selectionOverride) : Collections.emptyList();
                    // Both flags are false, so the view allows a single, non-adaptive track choice
                    // per renderer.
                    trackSelectionTabFragment.allowAdaptiveSelections = false;
                    trackSelectionTabFragment.allowMultipleOverrides = false;
                    trackSelectionFragment.tabFragments.put(i, trackSelectionTabFragment);
                    trackSelectionFragment.rendererTypes.add(Integer.valueOf(rendererType));
                }
            }
        }
        return trackSelectionFragment;
    }
}
