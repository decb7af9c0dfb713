/*
 * Edits one AccountTemplate entry in a form. load fills the inherited fields Vector in display
 * order: type and mode choices, a part chosen by the type, a check item, then host, port, user and
 * path fields seeded from the entry. save copies the fields back into the same entry and attaches
 * it to the account, if one was given.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

public final class AccountEditor extends FormScreen {
	private FakeDisplay display;
	private Account account;
	private AccountTemplate entry;
	public OptionField typeChoice, modeChoice, protocolChoice;
	public TextField hostField, portField, userField, pathField; 
	public InputField valueField;
	public int selectedIndex = -1;
	public String valueText = "";

	static {
		MultiME.classLoaded("mn");
	}
	
	public AccountEditor (FakeDisplay display, Displayable parent, AccountTemplate entry, Account account) {
		super(display, parent, Strings.accountEntryTitle);
		this.display = display;
		this.entry = entry;
		this.account = account;
		load();
		setSelectedIndex(indexOf(-1));
		setDisplay(display);
		this.parent = parent;
	}
	
	private void load () {
		// selectedIndex starts at -1, so the first load takes both type and value from the entry,
		// since typeChoice and valueField do not exist yet.
		selectedIndex = (selectedIndex < 0) ? entry.typeIndex: typeChoice.selectedIndex;
		valueText = (valueField != null) ? valueField.getText(): entry.value;
		Object selected = AppState.getInstance().navigator.selectedItem();
		fields = new Vector();
		typeChoice = new OptionField(display, Strings.typeLabel);
		for (int i = 0; i < AccountTemplate.typeNames.length; ++i)
			typeChoice.addItem(AccountTemplate.typeNames[i]);
		// Must follow the addItem calls, because setSelected resets an index past the last item to
		// 0.
		typeChoice.setSelected(selectedIndex);
		fields.addElement(typeChoice);
		modeChoice = new OptionField(display, Strings.modeLabel);
		for (int i = 0; i < AccountTemplate.modeNames.length; ++i)
			modeChoice.addItem(AccountTemplate.modeNames[i]);
		modeChoice.setSelected(entry.mode);
		fields.addElement(modeChoice);
		valueField = new InputField(display, Strings.valueLabel, valueText, "", 0);
		switch(selectedIndex) {
			case 0:
				// With an account, a selected Contact's address replaces the stored value.
				if (account != null) {
					if (selected instanceof Contact)
						valueField.setText(((Contact)selected).address);
				}
				fields.addElement(valueField);
				break;
			case 1:
				if (account != null) {
					valueField.setText(((selected instanceof Buddy) ? (Buddy)selected : ((Contact)selected).buddy).uid);
				}
				fields.addElement(valueField);
				break;
			case 2:
				protocolChoice = new OptionField(display, Strings.protocolLabel);
				for (int i = 0; i < AccountTemplate.protocolNames.length; ++i)
					protocolChoice.addItem(AccountTemplate.protocolNames[i]);
				// If no name matches the stored value, the choice stays at its default index 0.
				for (int i = 0; i < AccountTemplate.protocolNames.length; ++i) {
					if (entry.value.equals(AccountTemplate.protocolNames[i])) {
						protocolChoice.setSelected(i);
						break;
					}
				}
				fields.addElement(protocolChoice);
				break;
		}
		fields.addElement(new MenuCheck(Strings.checkLabel, true));
		hostField = new TextField(AccountTemplate.fieldLabels[0], entry.host);
		fields.addElement(hostField);
		portField = new TextField(AccountTemplate.fieldLabels[1], entry.port);
		fields.addElement(portField);
		userField = new TextField(AccountTemplate.fieldLabels[2], entry.user);
		fields.addElement(userField);
		pathField = new TextField(AccountTemplate.fieldLabels[3], entry.path);
		fields.addElement(pathField);
	}
	
	public final void save () {
		try {
			int mode = modeChoice.selectedIndex;
			String value = valueField.getText();
			// Uses the type fixed at load time; for type 2 the value is the chosen protocol name,
			// not valueField.
			if (selectedIndex == 2) {
				value = AccountTemplate.protocolNames[protocolChoice.selectedIndex];
			}
			// Outside mode 3, an empty value returns before close, leaving the form open and the
			// entry unchanged.
			if (mode != 3 && value.length() == 0) return;
			entry.typeIndex = typeChoice.selectedIndex;
			entry.mode = mode;
			entry.value = value;
			entry.host = hostField.text;
			entry.port = portField.text;
			entry.user = userField.text;
			entry.path = pathField.text;
			// contains prevents adding the entry twice; the sort key is its position times ten, so
			// index 2 gives 20.
			if (account != null && !account.entries.contains(entry)) {
				account.addEntry(entry);
				entry.sortKey = account.entries.indexOf(entry) * 10;
			}
		}
		catch(Exception x) { }
		// Reached even when a step above threw, because the exception is swallowed.
		close();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mn");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
