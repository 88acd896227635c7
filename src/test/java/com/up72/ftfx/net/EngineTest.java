package com.up72.ftfx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.up72.ftfx.AppTest;
import com.up72.ftfx.event.DataEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12 and BaseEngine's network-error path. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest extends AppTest {

    @Test
    public void addDeviceRegistersForAMemberAndRefusesAnUnknownOne() throws Exception {
        AddDeviceEngine engine = new AddDeviceEngine("test");
        engine.setParams("android", "device-token-1", "1");
        engine.sendRequest();
        assertNull(waitForEvent(DataEvent.Type.ADD_DEVICE_SUCCESS).data);

        AddDeviceEngine unknown = new AddDeviceEngine("test");
        unknown.setParams("android", "device-token-2", "999");
        unknown.sendRequest();
        assertEquals("用户不存在", waitForEvent(DataEvent.Type.ADD_DEVICE_FAILURE).data);
    }

    @Test
    public void upImageSendsTheFileAsMultipartAndGetsItsPath() throws Exception {
        File file = new File(app.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 0, '\r', '\n', '-', '-', (byte) 0xd9});
        }
        UpImageEngine engine = new UpImageEngine("test");
        engine.setParams("1", file);
        engine.sendRequest();
        String path = (String) waitForEvent(DataEvent.Type.UPIMAGE_SUCCESS).data;
        try (InputStream in = new URL("http://api.example:9292" + path).openStream()) {
            assertEquals(8, in.readAllBytes().length);
        }
    }

    @Test
    public void aHomeAnswerWithoutOneListKeepsTheOthers() {
        assertEquals(2, ((List<?>) new HomeEngine("test").parseResult("{\"lunbotuList\":[],\"anliList\":[]}")).size());
    }

    @Test
    public void aNetworkErrorPostsTheFailureWithAPlainMessage() throws Exception {
        BaseEngine engine = new BaseEngine("test", "http://127.0.0.1:1/none.jsp") {
            protected DataEvent.Type getResponseTypeOnSuccess() {
                return DataEvent.Type.HOME_SUCCESS;
            }

            protected DataEvent.Type getResponseTypeOnFailure() {
                return DataEvent.Type.HOME_FAILURE;
            }

            protected Object parseResult(String result) {
                return result;
            }
        };
        engine.sendRequest();
        assertEquals("网络连接失败，请稍后重试", waitForEvent(DataEvent.Type.HOME_FAILURE).data);
    }
}
