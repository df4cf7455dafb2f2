/*
 * Holds display state for a named widget: visibility, selection, an array of float values and a
 * color that starts as opaque orange (1, 0.5, 0, 1).
 */
package unnamed;

public class ColorItem extends Widget {

    boolean visible;

    float[] values;

    /**
     * The reference is final, so every getColor call returns this same instance rather than a
     * copy.
     */
    final RgbaColor color = new RgbaColor(1.0F, 0.5F, 0.0F, 1.0F);

    public ColorItem(String n) {
        super(n);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //标记是否被选中;
    boolean selected;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float[] getValues() {
        return values;
    }

    /**
     * This keeps the caller's array itself, so later changes to that array show through getValues.
     */
    public void setValues(float[] values) {
        this.values = values;
    }

    public RgbaColor getColor() {
        return color;
    }
}
