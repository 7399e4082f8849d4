/*
 * Shows a pull-to-refresh list of events whose rewards the user can claim. onCreate sets up the
 * RecyclerView with EventAdapter and starts eventFetcher. The fetcher loads pages from
 * NetApi.getEventList and replaces the rows at offset 0 or appends them at later offsets. Each
 * EventItemViewHolder shows an event's name, description, dates and status. Tapping a claimable
 * row sends a claim request and marks the event as claimed when it succeeds.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Event;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventListActivity extends BaseActivity{

  private CustomPullToRefreshRecyclerView refreshRecyclerView;
  private RecyclerView eventList;
  private EventAdapter adapter;

  public static void show(Activity activity) {
    activity.startActivity(new Intent(activity, EventListActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list);

    ((TitleBar)findViewById(R.id.list_title)).setTitle("精彩活动");

    refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.listview);

    eventList = refreshRecyclerView.getRefreshableView();
    eventList.setHasFixedSize(true);
    eventList.setLayoutManager(new LinearLayoutManager(this));
    adapter = new EventAdapter();
    eventList.setAdapter(adapter);

    refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
      @Override
      public void onPullDownToRefresh() {
        eventFetcher.fetch();
      }

      @Override
      public void onPullUpToLoadMore() {
        eventFetcher.fetchMore();
      }
    });

    // First load at offset 0, once the adapter and refresh callback are in place.
    eventFetcher.fetch();
  }


  /**
   * This field is built with the activity, before onCreate. Its callbacks only touch
   * refreshRecyclerView and adapter, which onCreate assigns before the first fetch.
   */
  Fetcher eventFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
    @Override
    public int onSuccess(int offset, CommonProtocol protocol) {
      refreshRecyclerView.onRefreshComplete();
      Event[] events = JsonUtil.json2Bean(protocol.info, Event[].class);
      if (events != null) {
        // Offset 0 is a refresh, so the old rows are cleared. Later pages are appended.
        adapter.update(events, offset == 0);
        return events.length;
      }

      return 0;
    }

    @Override
    public int onFailure(int offset, CommonProtocol protocol) {
      refreshRecyclerView.onRefreshComplete();
      return 0;
    }
  }) {
    @Override
    protected void fetchData(int offset, int size, HttpClient.HttpCallback httpCallback) {
      NetApi.getEventList(offset, size, httpCallback);
    }
  };


  class EventAdapter extends RecyclerView.Adapter<EventItemViewHolder> {

    private List<Event> eventList;

    public EventAdapter() {
      eventList = new ArrayList<>();
    }

    @Override
    public EventItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(EventListActivity.this).inflate(R.layout.activity_item_layout,parent,false);
      return new EventItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventItemViewHolder holder, int position) {
      holder.bindData(eventList.get(position));
    }

    @Override
    public int getItemCount() {
      return eventList.size();
    }

    void update(Event[] events, boolean set) {
      if (set) this.eventList.clear();
      this.eventList.addAll(Arrays.asList(events));
      notifyDataSetChanged();
    }

  }

  /**
   * Keeps the bound event so that a click acts on whichever event the row currently shows.
   */
  static class EventItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView name;
    TextView brief;
    TextView date;
    TextView status;
    Event event;

    public EventItemViewHolder(View itemView) {
      super(itemView);

      name = (TextView) itemView.findViewById(R.id.name);
      brief = (TextView) itemView.findViewById(R.id.brief);
      status = (TextView) itemView.findViewById(R.id.status);
      date = (TextView) itemView.findViewById(R.id.date);
      itemView.setOnClickListener(this);
    }

    void bindData(Event event) {
      this.event = event;
      name.setText(event.name);
      brief.setText(event.description);
      bindEventStatus();

      StringBuilder builder = new StringBuilder();
      // Start and end dates, separated by two spaces.
      builder.append(event.getDateString(event.start_time)).append("  ").append(event.getDateString(event.end_time));
      date.setText(builder.toString());
    }

    void bindEventStatus() {
      // A status of 0 means claimable and shows a red dot. A status of 1 reads as claimed, and any
      // other value reads as ended.
      if (event.status == 0) {
        status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_red_dot, 0);
        status.setText("点击领取");
      } else {
        status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        status.setText(1 == event.status ? "已领取":"已结束");
      }
    }

    @Override
    public void onClick(final View v) {
      // Clicks on events with any other status do nothing.
      if (event.status == 0) {
        // Captures the event at click time, because the holder may be rebound to another row while
        // the request is in flight.
        final Event claimed = event;
        ProgressUtil.show(v.getContext(), "领取中...");
        NetApi.claimActivityReward(claimed.activity_id, new HttpClient.HttpCallback() {

          @Override
          public void onSuccess(CommonProtocol protocol) {
            ProgressUtil.dismiss();
            ToastUtil.show(protocol.message);
            // Updates the shared Event object so the row shows claimed without a refetch. It
            // redraws only if this holder still shows that event.
            claimed.status = 1;
            if (event == claimed) bindEventStatus();
          }

          @Override
          public void onFailure(CommonProtocol protocol) {
            // The progress dialog is dismissed on both outcomes. On failure the status stays 0, so
            // the row can be tapped again.
            ProgressUtil.dismiss();
            ToastUtil.show(protocol.message);
          }
        });
      }
    }
  }

}
