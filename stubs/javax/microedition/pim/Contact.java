/*
 * Stand-in for the phone's JSR-75 contact (see PIM): a name and a number.
 */
package javax.microedition.pim;

public class Contact {

    public static final int FORMATTED_NAME = 1;
    public static final int TEL = 2;

    private final String name;
    private final String tel;

    Contact(String name, String tel) {
        this.name = name;
        this.tel = tel;
    }

    public String getString(int field, int index) {
        return field == TEL ? tel : name;
    }
}
