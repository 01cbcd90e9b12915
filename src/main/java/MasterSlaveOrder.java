/**
 * A round of ACTED_AS_MASTER answers from the slaves told BE_MASTER_AND_DO_DISCOVERY.
 */
public class MasterSlaveOrder extends MasterRequest {

    void complete() {
        btnet.slavesCompletedMasterAct();
    }
}
