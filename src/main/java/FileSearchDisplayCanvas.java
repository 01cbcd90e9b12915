import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public class FileSearchDisplayCanvas extends CustomItem implements ItemCommandListener {

    private static int stringIndex = 0;

    private final int WIDTH;
    private final int HEIGHT;
    private int Index = 0;
    private Vector elements = new Vector();
    private int size = 0, lastIndex = 0;
    private Image folderImage;
    private Image fileImage;
    private Image downArrowImage;
    private Image upArrowImage;
    private boolean stopped = false;
    private Font small_Font = Font.getFont(Font.FACE_SYSTEM,
                                           Font.STYLE_PLAIN, Font.SIZE_SMALL),
            medium_Font = Font.getFont(Font.FACE_SYSTEM,
                                       Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private int font_medium_Height, font_small_Height;
    private int font_medium_Width, font_small_Width;
    private int text_button_Width;
    private int visibleTopIndex, visibleBottomIndex, visibleBottomIndex_START;
    private Displayable next;

    public FileSearchDisplayCanvas(String title, int w, int h) {

        super("File Search Results: ");
        WIDTH = w;
        HEIGHT = h;
        setProperties();
        loadProgramImages();
    }

    public void commandAction(Command c, Item i) {
    }

    /*
     * Handle the key press events for 2 and 8 to scroll up and down
     * respectively.
     */
    public void keyPressed(int keyCode) {

        System.out.println("keypressed" + keyCode);
        switch (keyCode) {
            // Key -11 only sets stopped. Key -5 prints the selected row.
            case -11:
                stopped = true;
                break;
            case -5:
                if (Index < elements.size()) {
                    clickEvent();
                }
                break;
            case Canvas.KEY_NUM2:  // UP
                // Index is the selected row. The visible window [visibleTopIndex,
                // visibleBottomIndex) shifts only when the selection would leave it.
                if (Index == 0) {
                    return;
                }
                if (visibleTopIndex == 0) {
                    Index--;
                } else {
                    Index--;
                    visibleTopIndex--;
                    visibleBottomIndex--;
                }
                repaint();
                break;
            case Canvas.KEY_NUM8:  // DOWN
                if (Index >= elements.size() - 1) {
                    return;
                }
                // While the next row is still inside the window, only the selection moves and the
                // window stays put.
                if (visibleBottomIndex > (Index + 1)) {
                    Index++;
                } else {
                    Index++;
                    visibleBottomIndex++;
                    visibleTopIndex++;
                }
                repaint();
                break;
        }
    }

    public void clearResults() {
        elements.removeAllElements();
        size = 0;
        repaint();
    }

    public void addResult(String s) {

        // Every added result resets the selection and scroll position to the top.
        lastIndex = 0;
        visibleTopIndex = 0;
        visibleBottomIndex = visibleBottomIndex_START;
        Index = 0;
        elements.addElement(s);
        lastIndex++;
        size = elements.size();
        repaint();
    }

    /*Enter Action implementation
     * whenever enter key press event is detected
     * the current list item is printed
     */
    private void clickEvent() {
        String row = (String) elements.elementAt(Index);
        System.out.println(row);

    }

    private void setProperties() {
        //initialize  the different font heights and widths
        font_medium_Height = medium_Font.getHeight();
        font_small_Height = small_Font.getHeight();
        font_medium_Width = medium_Font.charWidth('w');
        font_small_Width = small_Font.charWidth('w');
        text_button_Width = font_medium_Width * 4;

        visibleTopIndex = 0;
        // This is the number of rows that fit after four medium-font lines are reserved. For
        // HEIGHT 300, medium 20 and small 15, it is (300-80)/15 = 14 rows.
        visibleBottomIndex_START = ((HEIGHT - (4 * font_medium_Height)) / font_small_Height);
        visibleBottomIndex = visibleBottomIndex_START;


    }

    private void loadProgramImages() {
        /*
         * Load up the images from the resource file
         */
        try {
            folderImage = Image.createImage("/res/folder.PNG");
            fileImage = Image.createImage("/res/folder.PNG");
            downArrowImage = Image.createImage("/res/downArrow.PNG");
            upArrowImage = Image.createImage("/res/upArrow.PNG");
        } catch (Exception e) {
            System.out.println("LoadProgramImages:" + e);
        }
    }

    protected int getMinContentWidth() {

        return WIDTH;
    }

    protected int getMinContentHeight() {
        return HEIGHT;
    }

    protected int getPrefContentWidth(int h) {

        return WIDTH;
    }

    protected int getPrefContentHeight(int w) {
        return HEIGHT;
    }

    protected void paint(Graphics g, int w, int h) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(0x000000);
        g.setFont(small_Font);

        // Drawing stops at the list size when the list is shorter than the window.
        int lastIndex = visibleBottomIndex < size
                ? visibleBottomIndex
                : size;
        int j = 0;

        for (int i = this.visibleTopIndex; i < lastIndex; ++i) {

            if (Index == i) {
                g.setColor(83, 148, 166);
                // Rows begin one medium-font line down. Each row is one small-font line tall.
                g.drawRoundRect(0, font_medium_Height + j * font_small_Height, WIDTH,
                                font_small_Height, 4, 2);
            }

            if (i < lastIndex) {
                g.drawImage(folderImage, 0, font_medium_Height + j * font_small_Height, 0);
            } else {
                g.drawImage(folderImage, 0, font_medium_Height + j * font_small_Height, 0);
            }

            g.drawString((String) elements.elementAt(i), 16, font_medium_Height + j * font_small_Height, 0);
            g.setColor(0x000000);
            j++;
        }

        // display scroll arrows
        g.setColor(83, 148, 166);

        // The arrows show when rows exist outside the window below or above.
        if (visibleBottomIndex < size) {  // Then there's more to draw below

            g.drawImage(downArrowImage, WIDTH - 30,
                        HEIGHT - (font_medium_Height * 2) - 10, 0);
        }
        if (visibleTopIndex > 0) {        // there's more up top
            g.drawImage(upArrowImage,
                        WIDTH - 30,
                        0 + font_medium_Height, 0);
        }
        g.drawLine(0, HEIGHT - (font_medium_Height * 2), WIDTH, HEIGHT - (font_medium_Height * 2));

        g.setColor(0, 0, 0);
    }
}
