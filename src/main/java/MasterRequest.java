/**
 * A round of answers to this phone's MASTER_REQUEST: the n-th answer completes it.
 */
public class MasterRequest {

    NetLayer btnet;
    int expected = 0;
    int count = 0;

    public synchronized void startRound(int n, NetLayer btnet) {
        this.btnet = btnet;
        expected = n;
        count = 0;
    }

    //one answer; the n-th calls complete()
    public synchronized void response() {
        count++;
        if (count == expected) {
            complete();
        }
    }

    //ends the round: later answers count for nothing
    public synchronized void done() {
        expected = 0;
    }

    void complete() {
        btnet.responseComplete();
    }
}
