/*
 * Stand-in for the platform: the host's part in one short run. It sets the current user and the
 * attachment folder, saves two knowledge records through the platform's save call (one with a text
 * attachment, one expired), fires the event plug-in for the first, runs both scheduled tasks and
 * prints what the store then holds.
 */
package kd.bos.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hros.hraic.business.service.SyncFileHandleStatusEventServicePlugin;
import kd.hros.hraic.business.task.KnAtuoForbiddenTask;
import kd.hros.hraic.business.task.KnExceptionHandleTask;

public class HostExample {

    public static void main(String[] args) throws IOException {
        RequestContext.getOrCreate().setCurrUserId(10001L);
        Path folder = Files.createTempDirectory("hraic-attachments");
        System.setProperty("attachment.dir", folder.toString());
        Files.write(folder.resolve("annual-leave.txt"),
                "年假规定：员工入职满一年后每年享有5天带薪年假。".getBytes(StandardCharsets.UTF_8));

        DynamicObject withFile = knowledge("KN-001", "20", HRDateTimeUtils.addDays(365, new Date()));
        withFile.set("indexmethod", "BGE_LARGE_ZH");
        DynamicObject expired = knowledge("KN-002", "30", HRDateTimeUtils.addDays(-2, new Date()));
        SaveServiceHelper.save(new DynamicObject[]{withFile, expired});

        Map<String, Object> attachment = new HashMap<>();
        attachment.put("uid", "rc-upload-annual-leave-0001");
        attachment.put("name", "annual-leave.txt");
        attachment.put("url", "/annual-leave.txt");
        attachment.put("type", "txt");
        AttachmentServiceHelper.saveTempAttachments("hraic_knowledge", withFile.getPkValue(), "hraic",
                Collections.singletonMap("attachmentpanelap", Collections.singletonList(attachment)));

        EntityEvent event = new EntityEvent();
        event.setBusinesskeys(Collections.singletonList(String.valueOf(withFile.getPkValue())));
        new SyncFileHandleStatusEventServicePlugin().handleEvent(event);
        new KnExceptionHandleTask().execute(RequestContext.get(), new HashMap<>());
        new KnAtuoForbiddenTask().execute(RequestContext.get(), new HashMap<>());

        for (DynamicObject row : QueryServiceHelper.query("hraic_knowledge", "number,filehandlestatus,enable", null)) {
            System.out.println("hraic_knowledge " + row.getString("number") + ": filehandlestatus="
                    + row.getString("filehandlestatus") + ", enable=" + row.getString("enable"));
        }
        for (DynamicObject row : QueryServiceHelper.query("hraic_platformcorpus", "name,status,uploadstatus", null)) {
            System.out.println("hraic_platformcorpus " + row.getString("name") + ": status=" + row.getString("status")
                    + ", uploadstatus=" + row.getString("uploadstatus"));
        }
    }

    private static DynamicObject knowledge(String number, String filehandlestatus, Date loseeffectivedate) {
        DynamicObject knowledge = new DynamicObject(EntityMetadataCache.getDataEntityType("hraic_knowledge"));
        knowledge.set("number", number);
        knowledge.set("enable", "1");
        knowledge.set("filehandlestatus", filehandlestatus);
        knowledge.set("createtime", new Date());
        knowledge.set("loseeffectivedate", loseeffectivedate);
        return knowledge;
    }
}
