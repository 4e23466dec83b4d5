/*
 * Edits a search query passed in as a SavedState parcel and returns it to the caller with
 * RESULT_OK. onCreate reads the parcel, which must be present, and builds a scrolling form from
 * it: two date-time pickers, a camera selector and an event-type selector. Pressing search copies
 * the picker values into the same SavedState and checks that at least one camera and one event
 * type are chosen. It then finishes with the parcel as result, while the event button finishes
 * without setting one.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.calendar.CameraSelectLayout;
import com.zennenor.android.rasmobile.activity.calendar.DateTimeView;
import com.zennenor.android.rasmobile.activity.calendar.EventSelectLayout;
import com.zennenor.android.rasmobile.activity.calendar.SavedState;
import com.zennenor.android.rasmobile.activity.widget.EventTitleBar;
import com.zennenor.android.rasmobile.activity.listitem.TitleItem;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.util.TimeConverter;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Calendar;
import java.util.List;

public class SearchEventQueryActivity extends BaseActivity {

  /**
   * Set in onCreate from the length of the incoming camera selection array and used to size the
   * camera selector.
   */
  private static int cameraCount;

  private DateTimeView fromPicker;
  private DateTimeView toPicker;
  private CameraSelectLayout cameraSelector; 

  private EventSelectLayout eventSelector;

  /**
   * Replaced in onCreate by the caller's parcel; onSearchClick writes into this same object and
   * returns it.
   */
  private SavedState queryParams;

  /**
   * True from onCreate until onDestroy.
   */
  private static boolean active;

  public SearchEventQueryActivity() {
    super(); 

    // Placeholder until onCreate replaces it with the caller's state.
    queryParams = new SavedState(); 
    fromPicker = null;
    toPicker = null;
    cameraSelector = null; 
    eventSelector = null; 

    
  }

 
  /**
   * Wraps the selector for the given count and initial selections in full-width params; the 1 px
   * bottom margin lets the grey form background show as a separator line.
   */
  protected CameraSelectLayout createCameraSelector(int offset, int count, boolean selections[]) {

    CameraSelectLayout layout = new CameraSelectLayout(this, count, selections);

    LinearLayout.LayoutParams layoutParams;
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                               LinearLayout.LayoutParams.WRAP_CONTENT);

    layoutParams.setMargins(0, 0, 0, 1);
    layout.setLayoutParams(layoutParams);

    return layout;
  }

  /**
   * Seeds the selector with the event indices carried in the state.
   */
  protected EventSelectLayout createEventSelector(List<Integer> selections) {

    EventSelectLayout layout = new EventSelectLayout(this);
    layout.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    layout.setEvents(selections);

    return layout;
  }

  /**
   * Builds a picker preset to the date and time of dateTime; checked is the initial state of its
   * check box, which is labeled with text.
   */
  protected DateTimeView createDatePicker(
      int offset, final RDateTime dateTime, 
      String title, String text, boolean checked) {

    DateTimeView view = new DateTimeView(SearchEventQueryActivity.this, checked);

    view.setTitle(title);
    view.setCheckText(text);

    RDate date = dateTime.getDate();
    view.setDate(date);

    view.setTime(dateTime.getTime());

    LinearLayout.LayoutParams layoutParams;
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                               LinearLayout.LayoutParams.WRAP_CONTENT);

    layoutParams.setMargins(0, 0, 0, 1);
    view.setLayoutParams(layoutParams);

    return view;
  }

  /**
   * Section title with the given view id and a 1 px margin above and below, which shows the form
   * background as separator lines.
   */
  protected TitleItem createSectionHeader(int id, String text) {

    TitleItem title = new TitleItem(SearchEventQueryActivity.this);

    title.setId(id);
    title.setText(text);

    LinearLayout.LayoutParams layoutParams;
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                               LinearLayout.LayoutParams.WRAP_CONTENT);

    layoutParams.setMargins(0, 1, 0, 1);
    title.setLayoutParams(layoutParams);

    return title;
  }
  

    @Override
    protected void onAppBackground() {
    }

    @Override
    protected void onAppForeground() {
    }

    @Override
    protected int getHeaderBackgroundRes() {
        return OemHelper.OemFamilyChecks.isStandardOem() ? R.drawable.common_title_addedit : R.drawable.common_title_screen;
    }

    @Override
    protected ViewGroup createHeaderView() {
        EventTitleBar titleBar = new EventTitleBar(this);
        titleBar.setId(R.id.header_title_text);
        titleBar.setText(getString(R.string.RS_EVENT_QUERY));
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setOnTitleEventListener(new EventTitleBar.Listener() {

            @Override
            public void onEventClick() {
                // No result is set, so the caller does not get RESULT_OK and keeps its current
                // query.
                finish();
            }

            @Override
            public void onSearchClick() {

                    // With First checked, the start becomes 00:00:00 on the first date the
                    // searcher reports; otherwise the picked date and time are used.
                    queryParams.leftEnabled = fromPicker.getChecked();
                    if(queryParams.leftEnabled) {
                    	RDate[] date = RSearcherWrapper.getInstance().getState().getDates();
                    	queryParams.startTime.setDate(date[0]);
                        queryParams.startTime.getTime().setTime(0, 0, 0);
                    }
                    else {
                        // The picked date and time are copied into startTime.
                        queryParams.startTime.copyFrom(fromPicker.getSelectedDateTime());
                    }

                    queryParams.rightEnabled = toPicker.getChecked();
                    // With Last checked, the end becomes 23:59:59 on today's date from the device
                    // clock, so the range reaches the end of today.
                    if(queryParams.rightEnabled) {
                    	
                      RDate date = TimeConverter.toRDate(Calendar.getInstance().getTime().getTime());
                      queryParams.endTime.setDate(date);
                      queryParams.endTime.getTime().setTime(23,59,59);
                      
                    }
                    else {
                      queryParams.endTime.copyFrom(toPicker.getSelectedDateTime());
                    }

                    // Validation comes after the times are written into queryParams, so a rejected
                    // search keeps those changes while the screen stays open.
                    if(cameraSelector.isNoneSelected()) {
                      final String noCamera = getString(R.string.RS_NO_CAMERA_SELECTED);
                      Toast.makeText(SearchEventQueryActivity.this, noCamera, 
                                              Toast.LENGTH_SHORT).show();
                      return;
                    } else {
                      queryParams.selections = cameraSelector.getSelectedCameraList();
                    }

                    if(eventSelector.hasNoSelection()) {
                      final String noEvent = getString(R.string.RS_NO_EVENT_SELECTED);
                      Toast.makeText(SearchEventQueryActivity.this, noEvent, 
                                              Toast.LENGTH_SHORT).show();
                      return;
                    } else {
                      // Both selection lists are taken from the selectors only after their checks
                      // pass.
                      queryParams.indices = eventSelector.getEvents();
                    }

                    Intent intent = new Intent();
                    Bundle extras = new Bundle();

                    // Stored under the same key the caller reads in onActivityResult.
                    extras.putParcelable(SavedState.STATE_KEY, queryParams);

                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();

            }

        });
        return titleBar;
    }

    @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!DeviceUtils.isLargeScreen()) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Get combo selections
    active = true;
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // The caller must supply the state under STATE_KEY; the camera count comes from its selection
    // array, so 16 flags give 16 cameras.
    queryParams = (SavedState) extras.getParcelable(SavedState.STATE_KEY);
    cameraCount = queryParams.selections.length;
    
    LinearLayout rootLayout = new LinearLayout(SearchEventQueryActivity.this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setBackgroundColor(Color.rgb(0xCA, 0xCA, 0xCA));

    setContentView(rootLayout);

    ScrollView scrollView = new ScrollView(this);
    scrollView.setId(70);
    scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                          ViewGroup.LayoutParams.FILL_PARENT));
    scrollView.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
    rootLayout.addView(scrollView);

    LinearLayout popupLayout = new LinearLayout(this);
    popupLayout.setOrientation(LinearLayout.VERTICAL);
    popupLayout.setBackgroundColor(Color.rgb(0xCA, 0xCA, 0xCA));

    scrollView.addView(popupLayout);

    popupLayout.addView(createSectionHeader(11212011, 
                                           getString(R.string.RS_SELECT_RANGE)));

    // Pickers start from the state's times and check flags, so reopening the screen shows the
    // previous choices.
    fromPicker = createDatePicker(0 /* offset */, queryParams.startTime, 
                                          getString(R.string.RS_FROM), 
                                          getString(R.string.RS_FIRST), 
                                          queryParams.leftEnabled);
    popupLayout.addView(fromPicker);

    toPicker = createDatePicker(0 /* offset */, queryParams.endTime, 
                                        getString(R.string.RS_TO), 
                                        getString(R.string.RS_LAST), 
                                        queryParams.rightEnabled);
    popupLayout.addView(toPicker);

    popupLayout.addView(createSectionHeader(11212012, 
                                           getString(R.string.RS_SELECT_CAMERAS)));

    cameraSelector = createCameraSelector(0 /* offset */, cameraCount, queryParams.selections);
    
    popupLayout.addView(cameraSelector);

    popupLayout.addView(createSectionHeader(11212012, 
                                           getString(R.string.RS_SELECT_EVENTS)));

    eventSelector = createEventSelector(queryParams.indices);
    popupLayout.addView(eventSelector);


    
  }

   @Override
  protected void onDestroy() {
    // Cleared here, pairing with the flag set in onCreate.
    active = false;
    super.onDestroy();
  }
  @Override
  public void onPause() {
    super.onPause();
  } 
  
  @Override
  public void onResume() {
    super.onResume();

    // Same rule as the list screen: finish once the searcher is neither paused nor loading.
    if(!RSearcherWrapper.getInstance().isPaused() && !RSearcherWrapper.getInstance().isLoading()) {
        this.finish();
    }

  }
  
  @Override
  public void onStart(){
    super.onStart();    
  }
}
