/*
 * Tests the XLog reporter, a singleton that batches records and posts them to a collector URL. The
 * start helper sets the domain and a callback before init and startReport. The callback adds error
 * messages and sent data to two lists, which the tests then poll. The stub server logs each record
 * it receives, so the tests can check the record's fields and the order in which records arrive.
 */
package com.common.xlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Collectors;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class XLogTest {

    /**
     * Copy-on-write lists are used because the callbacks run on the reporter's threads while the
     * test reads the lists.
     */
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private StubServer server;

    /**
     * The callback is set before init and startReport, so errors raised while starting are not
     * lost.
     */
    private XLog start(String domain, boolean debug) {
        XLog xLog = XLog.getInstance();
        xLog.setPushDomain(domain);
        xLog.setCallback(new XLogCallback() {
            @Override
            public void error(String msg) {
                errors.add(msg);
            }

            @Override
            public void data(String data) {
                sent.add(data);
            }
        });
        xLog.init(RuntimeEnvironment.getApplication(), "reader", debug);
        xLog.startReport(100, XLogConstants.XLOG_PUSH_COUNT);
        return xLog;
    }

    @After
    public void tearDown() {
        // XLog is a singleton, so reporting is stopped after each test to keep its worker from
        // sending into the next test.
        XLog.getInstance().stopReport();
        if (server != null) server.stop();
    }

    @Test
    public void recordReachesTheCollectorWithItsDefaults() throws Exception {
        server = StandIn.start();
        XLog xLog = start(server.baseUrl() + Collectors.XLOG_PATH, true);
        xLog.addParam(XLogParam.getDefaultParam().addMsgValue("page", "12"));

        StandIn.waitFor(() -> !server.received("xlog").isEmpty(), "the XLog record");
        JSONObject record = JSON.parseObject(server.received("xlog").get(0));
        assertEquals("reader", record.getString("appKey"));
        // With debug set to true, records are sent with the category DEBUG.
        assertEquals("DEBUG", record.getString("category"));
        // The message values are serialized to a JSON string inside the record.
        assertEquals("{\"page\":\"12\"}", record.getString("msg"));
        assertEquals("prod", record.getString("env"));
        StandIn.waitFor(() -> !sent.isEmpty(), "the data callback");
    }

    @Test
    public void aBatchAnsweredWithAnErrorGoesAgainOnceTheCollectorWorks() throws Exception {
        server = StandIn.start();
        XLog xLog = start(server.baseUrl() + "/no-collector", true);
        xLog.addParam(XLogParam.getDefaultParam().addMsgValue("page", "1"));
        // The wrong path makes the collector answer 404, and that status begins the error message.
        StandIn.waitFor(() -> !errors.isEmpty(), "the collector's 404");
        assertTrue(errors.get(0), errors.get(0).startsWith("404"));

        // The domain is changed on the running instance, with no new init.
        xLog.setPushDomain(server.baseUrl() + Collectors.XLOG_PATH);
        xLog.addParam(XLogParam.getDefaultParam().addMsgValue("page", "2"));
        StandIn.waitFor(() -> server.received("xlog").size() == 2, "both records");
        // The failed record comes first, which shows it was kept and sent ahead of the newer one.
        assertEquals("{\"page\":\"1\"}", JSON.parseObject(server.received("xlog").get(0)).getString("msg"));
        assertEquals("{\"page\":\"2\"}", JSON.parseObject(server.received("xlog").get(1)).getString("msg"));
    }

    @Test
    public void afterStopReportTheReleasedReporterIsNotUsed() throws Exception {
        server = StandIn.start();
        XLog xLog = start(server.baseUrl() + Collectors.XLOG_PATH, true);
        xLog.stopReport();
        xLog.addParam(XLogParam.getDefaultParam().addMsgValue("page", "3"));
        xLog.startReport(100, XLogConstants.XLOG_PUSH_COUNT);

        // Each call made after stopReport reports an error instead of using the released reporter,
        // and there are two in all.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("Please call"));
    }

    @Test
    public void unreachableCollectorReportsTheError() throws Exception {
        server = StandIn.start();
        String domain = server.baseUrl() + Collectors.XLOG_PATH;
        // The server is stopped before XLog starts, so its address refuses connections.
        server.stop();
        server = null;
        XLog xLog = start(domain, false);
        // Even a null param ends in the error callback and never in the data callback.
        xLog.addParam(null);

        StandIn.waitFor(() -> !errors.isEmpty(), "the error callback");
        assertTrue(sent.isEmpty());
    }
}
