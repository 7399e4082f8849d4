/*
 * Lets the user pick a province and a city and saves the choice to UserInfo. onCreate reads an XML
 * address resource into a string and parses it into a province, city and area tree held in
 * provinceList; loadAddress then preselects the saved location. Each button opens a ListDialog
 * over provinceList or over the chosen province's cities, and a pick updates pPosition, cPosition
 * and the button texts. The title bar action button saves both names unless either one is still
 * the placeholder text.
 */
package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.bean.CityModel;
import com.quavedor.microlesson.http.bean.CountryModel;
import com.quavedor.microlesson.http.bean.ProvinceModel;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.ListDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 用户地址选择页面
 */
public class LocationPickerActivity extends BaseActivity implements
        View.OnClickListener
{
    private Button btn_city, btn_province;
    private ListDialog dialog = null;
    private List<ProvinceModel> provinceList;
    /**
     * Placeholder shown in both buttons when no location is saved; updateArea refuses to save
     * while either button still shows it.
     */
    private static final String DEFAULT_AREA_TEXT = "请选择";
    private static final String TAG = "LocationPickerActivity";
    /**
     * Index in provinceList of the current province. The city dialog lists this province's cities,
     * so the index must be set before that dialog opens.
     */
    private int pPosition;
    /**
     * Index of the current city within that province's city list.
     */
    private int cPosition;
    /**
     * Cleared when the picked province has no cities; while it is false, taps on the city button
     * do nothing.
     */
    private boolean isCity = true;
    private boolean isCounty = true;
    private String province;
    private String city;

    /**
     * Converts dp to pixels, adding 0.5 before truncating so the result is rounded; at density
     * 1.5, 5 dp gives 7.5 + 0.5, which is 8 px.
     */
    private int dpToPx(float dp)
    {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reads the raw address resource line by line and joins the lines with no separator, which
     * does not affect XML parsing. On an IOException, the text read so far is returned.
     */
    private String getFromRaw()
    {
        InputStream in = getResources().openRawResource(R.raw.address);
        InputStreamReader inputReader = new InputStreamReader(in);
        BufferedReader bufReader = new BufferedReader(inputReader);
        StringBuffer Result = new StringBuffer();
        try
        {
            String line = "";
            while ((line = bufReader.readLine()) != null)
            {
                Result.append(line);
            }
            bufReader.close();
            inputReader.close();
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return Result.toString();
    }

    /**
     * Takes the saved province and city from UserInfo, or the placeholder for both when fewer than
     * two parts are stored. Each index is found by a linear search by name. A name that is not in
     * the list leaves the index equal to the list size, and it is then reset to 0; with 34
     * provinces and an unknown saved name, the loop ends at 34 and pPosition becomes 0.
     */
    private void loadAddress()
    {
        String[] addressArray = UserInfo.getInstance().getLocationArray();
        if (addressArray == null || addressArray.length < 2)
        {
            addressArray = new String[] { DEFAULT_AREA_TEXT, DEFAULT_AREA_TEXT };
        }
        province = addressArray[0].trim();
        city = addressArray[1].trim();
        if (provinceList != null && !provinceList.isEmpty())
        {
            pPosition = 0;
            for (ProvinceModel pm : provinceList)
            {
                if (province.equals(pm.province))
                {
                    break;
                }
                else
                {
                    pPosition++;
                }
            }
            if (pPosition >= provinceList.size())
            {
                pPosition = 0;
            }
            List<CityModel> cityList = provinceList.get(pPosition)
                    .getCity_list();
            if (cityList != null && !cityList.isEmpty())
            {
                cPosition = 0;
                for (CityModel cm : cityList)
                {
                    if (city.equals(cm.city))
                    {
                        break;
                    }
                    else
                    {
                        cPosition++;
                    }
                }
                if (cPosition >= cityList.size())
                {
                    cPosition = 0;
                }
            }
        }
        // The buttons show the saved strings as they are, even when a search has fallen back to
        // index 0.
        btn_province.setText(province);
        btn_city.setText(city);
    }

    /**
     * Builds provinceList from XML nested as root, province, city and area, taking each element's
     * name from its first attribute. A new city list starts at each province start tag and a new
     * area list at each city start tag; the matching end tags attach those lists and add the
     * finished model to its parent. Parse and I/O errors are only printed, so provinceList can be
     * left null or hold only the provinces read before the error.
     */
    private void parseAddress(String address) throws XmlPullParserException
    {

        try
        {
            List<CityModel> cityList = null;
            ByteArrayInputStream stream = new ByteArrayInputStream(
                    address.getBytes("UTF-8"));

            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            parser.setInput(stream, "utf-8");
            int eventType = parser.getEventType();
            ProvinceModel provinceModel = null;
            CityModel cityModel = null;
            CountryModel countryModel = null;
            List<CountryModel> countryList = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for non-tag events; the comparisons below put the literal first,
                // so a null tag simply matches nothing.
                String tag = parser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(tag))
                        {
                            provinceList = new ArrayList<ProvinceModel>();
                        }
                        else if ("province".equals(tag))
                        {
                            String province = parser.getAttributeValue(0);
                            provinceModel = new ProvinceModel();
                            provinceModel.setProvince(province);
                            cityList = new ArrayList<CityModel>();
                        }
                        else if ("city".equals(tag))
                        {
                            String city = parser.getAttributeValue(0);
                            cityModel = new CityModel();
                            cityModel.setCity(city);
                            countryList = new ArrayList<CountryModel>();
                        }
                        else if ("area".equals(tag))
                        {
                            String area = parser.getAttributeValue(0);
                            countryModel = new CountryModel();
                            countryModel.setCounty(area);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The root end tag needs no work, because each province was already added
                        // to provinceList when its own tag closed.
                        if (!"root".equals(tag))
                        {
                            if ("province".equals(tag))
                            {
                                provinceModel.setCity_list(cityList);
                                provinceList.add(provinceModel);
                            }
                            else if ("city".equals(tag))
                            {
                                cityModel.setCounty_list(countryList);
                                cityList.add(cityModel);
                            }
                            else if ("area".equals(tag))
                            {
                                countryList.add(countryModel);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the names from the button texts rather than from the indices, so the saved values are
     * the ones on screen. Joining the two strings lets one contains check cover both; for example,
     * a chosen province with the city still showing the placeholder is refused. After saving, the
     * result is set to RESULT_OK and the screen closes.
     */
    private void updateArea()
    {
        province = btn_province.getText().toString();
        city = btn_city.getText().toString();
        if ((province+city).contains(DEFAULT_AREA_TEXT))
        {
            ToastUtil.show("请选择地区!");
            return;
        }
        UserInfo.getInstance().setLocation(province, city);
        UserInfo.save();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * type 1 opens the province list; type 2 opens the city list of the province at pPosition.
     */
    public void createDialog(final int type)
    {
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Picking a province also selects its first city and resets cPosition, so the city
                // button never keeps a city from another province. When the province has no
                // cities, the city text is cleared and isCity is turned off.
                if (type == 1)
                {
                    pPosition = position;
                    btn_province.setText(provinceList.get(position)
                            .getProvince());
                    if (provinceList.get(position).getCity_list().size() < 1)
                    {
                        btn_city.setText("");
                        isCity = false;
                        isCounty = false;
                    }
                    else
                    {
                        isCity = true;
                        btn_city.setText(provinceList.get(position)
                                .getCity_list().get(0).getCity());
                        cPosition = 0;
                    }
                }
                else if (type == 2)
                {
                    // A city pick only changes cPosition within the province already chosen.
                    cPosition = position;
                    btn_city.setText(provinceList.get(pPosition).getCity_list()
                            .get(position).getCity());
                }
                dialog.dismiss();
            }
        };

        if (type == 1)
        {
            ProvinceAdapter provinceAdapter = new ProvinceAdapter(provinceList);
            dialog = new ListDialog(this, "省份选择", provinceAdapter, itemListener);
        }
        else if (type == 2)
        {
            CityAdapter cityAdapter = new CityAdapter(provinceList
                    .get(pPosition).getCity_list());
            dialog = new ListDialog(this, "城市选择", cityAdapter, itemListener);
        }
        dialog.show();
    }

    /**
     * Feeds city names to the city dialog, reading the province's own list directly.
     */
    class CityAdapter extends BaseAdapter
    {
        public List<CityModel> adapter_list;

        public CityAdapter(List<CityModel> data_list)
        {
            this.adapter_list = data_list;
        }

        @Override
        public int getCount()
        {
            return adapter_list.size();
        }

        @Override
        public CityModel getItem(int position)
        {
            return adapter_list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click listener uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Creates a new TextView on each call without reusing convertView, padded 5 dp on the
            // left and 10 dp at the top and bottom.
            TextView text = new TextView(LocationPickerActivity.this);
            text.setPadding(dpToPx(5), dpToPx(10), 0, dpToPx(10));
            text.setTextSize(18);
            text.setText(adapter_list.get(position).getCity());
            return text;
        }
    }

    /**
     * Uses the same row style as CityAdapter, but lists province names.
     */
    class ProvinceAdapter extends BaseAdapter
    {
        public List<ProvinceModel> adapter_list;

        public ProvinceAdapter(List<ProvinceModel> data_list)
        {
            this.adapter_list = data_list;
        }

        @Override
        public int getCount()
        {
            return adapter_list.size();
        }

        @Override
        public ProvinceModel getItem(int position)
        {
            return adapter_list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView text = new TextView(LocationPickerActivity.this);
            text.setPadding(dpToPx(5), dpToPx(10), 0, dpToPx(10));
            text.setTextSize(18);
            text.setText(adapter_list.get(position).getProvince());
            return text;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches taps by view id; the city button does nothing while isCity is false.
        switch (v.getId())
        {
        case R.id.btn_province:
            createDialog(1);
            break;
        case R.id.btn_city:
            if (isCity)
            {
                createDialog(2);
            }
            break;
        case R.id.title_bar_action_button:
            updateArea();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);
        btn_province = (Button) findViewById(R.id.btn_province);
        btn_city = (Button) findViewById(R.id.btn_city);
        // 解析XML地址数据
        try
        {
            // Parsing must happen before loadAddress, which searches provinceList for the saved
            // names.
            parseAddress(getFromRaw());
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        loadAddress();
        findViewById(R.id.title_bar_action_button).setOnClickListener(this);
        btn_province.setOnClickListener(this);
        btn_city.setOnClickListener(this);
    }
}
