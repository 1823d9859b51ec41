/*
 * Lets the user pick one of five icon options for a Machine passed in the "machine" extra, and
 * returns the changed machine to the caller. onCreate reads the machine, maps its icon name to a
 * list index with indexOfIcon, then fills the list. Tapping a row moves selectedIndex and redraws
 * the check marks. Save converts the index back with iconNameAt, sets the icon name and a name,
 * and returns the machine with result code 1000. Cancel and back finish without setting a result.
 */
package com.galneto.haiermofang.activities.machine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneto.haiermofang.MainApplication;
import com.galneto.haiermofang.R;
import com.galneto.haiermofang.entities.Machine;
import com.pelmelio.tools.LKLog;

import java.util.ArrayList;

/**
 *
 * 描述：选择机器图标
 *
 */
public class ChangeIconActivity extends Activity {
    @SuppressWarnings("unused")
    private MainApplication app;
    private int resultCode;
    private Context context;
    private Button leftButton, rightButton;
    private ListView listView;
    /**
     * Index into items of the checked row, 0 to 4. It is the state that the list rows and the save
     * button share.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private Machine machine;

    private ArrayList<IconOption> items = new ArrayList<IconOption>();

    /**
     * The machine from the intent is changed in place and sent back under the same extra key.
     * Index 0 gets a fixed name string rather than its list label. Every other index takes its
     * option's label, e.g. index 2 takes the R.string.bedroom text.
     */
    View.OnClickListener saveListener = new View.OnClickListener() {

        public void onClick(View v) {
            String iconName = iconNameAt(selectedIndex);
            machine.setIconName(iconName);
            if (selectedIndex == 0) {
                machine.setName("空气净化器");
            } else {
                machine.setName(items.get(selectedIndex).label);
            }
            Intent intent = new Intent();
            intent.putExtra("machine", machine);
            setResult(1000, intent);
            finish();

        }
    };
    /**
     * Finishes without setResult, so the caller gets the default canceled result.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {

        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Rows are bound by position into the shared items list. Every bind installs a fresh click
     * listener that captures that row's position.
     */
    BaseAdapter iconAdapter = new BaseAdapter() {
        private View newItemView(int position) {
            View view = inflater.inflate(R.layout.list_view_change_icon_item, null);
            bindItem(view, position);
            return view;
        }

        private void updateItemView(View view, int position) {
            bindItem(view, position);
        }

        // The check image is visible only on the row whose position equals selectedIndex, so
        // rebinding all rows is enough to move it.
        private void bindItem(View view, final int position) {
            RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            TextView nameText = (TextView) view.findViewById(R.id.name_text_view);
            ImageView iconImage = (ImageView) view.findViewById(R.id.icon_image_view);
            Button itemDeleteButton = (Button) view.findViewById(R.id.item_delete_button);
            TextView textView1 = (TextView) view.findViewById(R.id.status_text_1);
            TextView textView2 = (TextView) view.findViewById(R.id.status_text_2);
            TextView textView3 = (TextView) view.findViewById(R.id.status_text_3);
            ImageView selectImage = (ImageView) view.findViewById(R.id.select_image_view);
            IconOption item = items.get(position);
            nameText.setText(item.label);
            iconImage.setBackgroundDrawable(null);
            iconImage.setBackgroundResource(item.iconResId);
            if (selectedIndex == position) {
                selectImage.setVisibility(View.VISIBLE);
            } else {
                selectImage.setVisibility(View.GONE);
            }
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap only moves the selection; nothing is saved until the save button.
                    // notifyDataSetChanged rebinds every visible row, so the old check disappears
                    // and the new one appears.
                    selectedIndex = position;
                    iconAdapter.notifyDataSetChanged();
                }
            });

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is reused only if its tag holds the same position. Any other
            // recycled view is dropped, and a fresh row is inflated and tagged. Example: when row
            // 4 is offered the view left by row 0, a new view is inflated because the tag reads 0.
            if (convertView != null && Integer.parseInt(convertView.getTag().toString()) == position) {
                updateItemView(convertView, position);
            } else {
                convertView = newItemView(position);
                convertView.setTag(position);
            }
            return convertView;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getCount() {
            return items != null ? items.size() : 0;
        }
    };

    /**
     * One list row: the text shown and the drawable used as the row's icon.
     */
    class IconOption {
        String label;
        int iconResId;
    }

    /**
     * Maps a stored icon name to its list index. Any name not among the five, null included, gives
     * 0, the default row. For indices 0 to 4 it is the inverse of iconNameAt.
     */
    private int indexOfIcon(String iconName) {
        int index = 0;
        if ("device_list_purifier_icon_1".equals(iconName)) {
            index = 0;
        } else if ("device_list_purifier_icon_2".equals(iconName)) {
            index = 1;
        } else if ("device_list_purifier_icon_3".equals(iconName)) {
            index = 2;
        } else if ("device_list_purifier_icon_4".equals(iconName)) {
            index = 3;
        } else if ("device_list_purifier_icon_5".equals(iconName)) {
            index = 4;
        }

        return index;
    }

    /**
     * Returns "ic_machine_icon" only for an index outside 0 to 4. selectedIndex comes from
     * indexOfIcon or a tap on one of the five rows, so it stays within that range.
     */
    private String iconNameAt(int index) {
        String iconName = "ic_machine_icon";
        switch (index) {
            case 0:
                iconName = "device_list_purifier_icon_1";
                break;
            case 1:
                iconName = "device_list_purifier_icon_2";
                break;
            case 2:
                iconName = "device_list_purifier_icon_3";
                break;
            case 3:
                iconName = "device_list_purifier_icon_4";
                break;
            case 4:
                iconName = "device_list_purifier_icon_5";
                break;
        }
        return iconName;
    }

    /**
     * The order of options must match indexOfIcon and iconNameAt, so option k shows drawable
     * device_list_purifier_icon_(k+1). The adapter is set only after all five items exist.
     */
    private void loadItems() {

        IconOption defaultItem = new IconOption();
        defaultItem.label = this.getResources().getString(R.string.de_fault);
        defaultItem.iconResId = R.drawable.device_list_purifier_icon_1;
        IconOption iconItem2 = new IconOption();
        iconItem2.label = this.getResources().getString(R.string.sitting_room);
        iconItem2.iconResId = R.drawable.device_list_purifier_icon_2;
        IconOption iconItem3 = new IconOption();
        iconItem3.label = this.getResources().getString(R.string.bedroom);
        iconItem3.iconResId = R.drawable.device_list_purifier_icon_3;
        IconOption iconItem4 = new IconOption();
        iconItem4.label = this.getResources().getString(R.string.study);
        iconItem4.iconResId = R.drawable.device_list_purifier_icon_4;
        IconOption iconItem5 = new IconOption();
        iconItem5.label = this.getResources().getString(R.string.office);
        iconItem5.iconResId = R.drawable.device_list_purifier_icon_5;

        this.items.add(defaultItem);
        this.items.add(iconItem2);
        this.items.add(iconItem3);
        this.items.add(iconItem4);
        this.items.add(iconItem5);

        listView.setAdapter(iconAdapter);
    }

    /**
     * Needs setContentView to have run, since it looks up views in that layout.
     */
    private void findViews() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.title_update_icon);

        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(cancelListener);
        rightButton.setOnClickListener(saveListener);
    }

    private void setSaveText() {
        rightButton.setText(R.string.save);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.resultCode = resultCode;
        LKLog.d("WeatherDetailActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes the activity directly. The method returns false for every key, back included,
     * so no key is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_icon_layout);
        LKLog.d("WeatherDetailActivity ==>onCreate");
        this.context = this;
        this.app = (MainApplication) ChangeIconActivity.this.getApplication();
        this.inflater = LayoutInflater.from(this.context);
        // The caller must supply a Machine under "machine". Without it, the getIconName call below
        // throws.
        machine = (Machine) getIntent().getSerializableExtra("machine");
        // Views are found before listeners and the save text are set. selectedIndex is computed
        // before loadItems attaches the adapter, so the first draw already shows the current icon
        // checked.
        findViews();
        bindListeners();
        setSaveText();
        selectedIndex = indexOfIcon(machine.getIconName());
        loadItems();
    }
}
