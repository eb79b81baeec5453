package unnamed;

/** The stock of one item, and the table of all of them. */
public class Shop {

    private static final int ITEM_COUNT = 40;
    private static final Shop[] items = new Shop[ITEM_COUNT];

    public int count;

    /**
     * id must be in 0..39, else the array throws; an entry is made on first use and then kept.
     */
    public static Shop item(int id) {
        if (items[id] == null) {
            items[id] = new Shop();
        }
        return items[id];
    }
}
