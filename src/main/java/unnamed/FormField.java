package unnamed;

/** A field of a roster form. */
public abstract class FormField extends MenuEntry {
	public final ImageSet arrowIcon;

	public FormField(Theme theme) {
		arrowIcon = theme.icons;
	}
}
