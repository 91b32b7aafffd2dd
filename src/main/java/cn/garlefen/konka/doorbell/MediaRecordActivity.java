/*
 * Hosts the doorbell's picture and video pages in a tabbed ViewPager and gives those pages
 * sendCommand, their one way to talk to the doorbell. initData reads the doorBell extra first and
 * closes the screen when it is absent. The pages are only created after that check, so sendCommand
 * has a doorbell whenever they call it.
 */
package cn.garlefen.konka.doorbell;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.garlefen.konka.R;
import cn.garlefen.konka.activity.BaseActivity;
import cn.garlefen.konka.adapter.MediaPagerAdapter;
import cn.garlefen.konka.bean.DoorBellBean;

import com.soltetra.anychat.AnyChatCoreSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门铃上的图片和视频，分两页显示。extra "doorBell"是要查看的门铃
 */
public class MediaRecordActivity extends BaseActivity {
    private DoorBellBean doorBell;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_record;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.media_record);
        View rl_back = findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        doorBell = (DoorBellBean) getIntent().getSerializableExtra("doorBell");
        // 没有门铃时(还未添加设备)无可查看
        if (doorBell == null) {
            finish();
            return;
        }
        ViewPager vp_content = (ViewPager) findViewById(R.id.vp_content);
        TabLayout tb_title = (TabLayout) findViewById(R.id.tb_title);
        vp_content.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), this, doorBell));
        // Tab labels come from the adapter's page titles.
        tb_title.setupWithViewPager(vp_content);
    }

    /**
     * 向门铃发送{"command":{"type":type,"name":name}}，name为null时不带；门铃的回复由KeepBackLocalService广播
     */
    public void sendCommand(String type, String name) {
        try {
            JSONObject command = new JSONObject().put("type", type);
            // Commands such as LastedPicsNames and VideoNames carry no name.
            if (name != null)
                command.put("name", name);
            // The byte count, not the string length, is passed, so names with multi-byte
            // characters are sent whole. For example, type MediaFile with name a.jpg sends
            // {"command":{"type":"MediaFile","name":"a.jpg"}}.
            byte[] bytes = new JSONObject().put("command", command).toString().getBytes();
            AnyChatCoreSDK.getInstance(getApplicationContext()).TransBuffer(doorBell.getDevice_anychat_id(), bytes, bytes.length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
