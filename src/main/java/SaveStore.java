/*
 * Keeps a byte-array save in one RMS record store. open must come before each read or write,
 * because both close the store once they finish. write overwrites the first record found, or adds
 * one to an empty store, so the store holds a single record.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveStore {
    private RecordStore store = null;

    public final void open(String name) {
        try {
            this.store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure, including an unopened store, is reported as having no records.
     */
    private boolean hasRecords() {
        RecordEnumeration re = null;
        boolean result = false;
        try {
            re = this.store.enumerateRecords(null, null, false);
            if (re.hasNextElement()) result = true;
            else result = false;
        } catch (Exception e) {
            System.out.println("checkStore()");
        }
        return result;
    }

    public final void write(byte[] data) {
        try {
            if (this.hasRecords()) {
                RecordEnumeration enumItems = this.store.enumerateRecords(null, null, false);
                // Enumeration order is not defined for a null comparator; with the single record
                // this class writes, it is that record.
                int recID = enumItems.nextRecordId();
                this.store.setRecord(recID, data, 0, data.length);
                this.close();
            } else {
                this.store.addRecord(data, 0, data.length);
                this.close();
            }
        } catch (NullPointerException e) {
            System.out.println(e);
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    /**
     * On an empty store, nextRecordId throws InvalidRecordIDException, a RecordStoreException, so
     * the result is null and the store is left open.
     */
    public final byte[] read() {
        try {
            int recID = (this.store.enumerateRecords(null, null, false)).nextRecordId();
            byte[] result = store.getRecord(recID);
            this.close();
            return result;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Close errors are ignored, so calling this on a store that is already closed has no visible
     * effect.
     */
    public final void close() {
        try {
            this.store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
