/*
 * Contract for updating file handling status on a batch of entities.
 */
package kd.hros.hraic.business.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IKnowledgeSyncService {


    void doSyncFileHandleStatus(DynamicObject[] dataEntities);

}
