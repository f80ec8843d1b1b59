/*
 * Exercises the protector list: picking phone contacts, storing them in PrefsContactos, editing
 * their numbers by long press, and removing them one at a time or all at once. Each stored value
 * maps a contact's lookup key to its chosen numbers, joined by newlines. The last test checks
 * ContactAdapter on its own, merging and removing those note lines.
 */
package cynoria.bodyguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.Test;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.contacts.ContactAdapter;
import phone.Phone;

public class ProtectorsTest extends OnPhone {
	/**
	 * Ana's two numbers in the phone's contacts; she can be stored with one of them or with both
	 * joined by a newline.
	 */
	private static final String ANA1 = "+34600100001", ANA2 = "+34910200001";

	private ListView list;

	/**
	 * Marks the first tutorial steps as shown, opens the tabs, presses openBtn, and keeps the
	 * protector list of the dialog that appears.
	 */
	private void start() {
		prefs("PrefsTutorial").edit().putBoolean("pasoIntroBG", true).putBoolean("pasoConfiguracion", true)
				.putBoolean("pasoProtectores", true).commit();
		phone.launch(new Intent(app, BGTabsActivity.class));
		phone.click(R.id.openBtn);
		list = phone.dialog().findViewById(R.id.lista_contactos);
	}

	private void tap(ListView l, int position) {
		l.performItemClick(null, position, position);
		phone.settle();
	}

	private String msg() {
		return shadowOf((AlertDialog) phone.dialog()).getMessage().toString();
	}

	/**
	 * Collects the labels of every row except the last, which must always be the placeholder for
	 * adding a new contact. A set is used, so order does not matter.
	 */
	private HashSet<String> labels() {
		HashSet<String> labels = new HashSet<>();
		for (int i = 0; i < list.getCount() - 1; i++)
			labels.add(((Contact) list.getItemAtPosition(i)).getLabel());
		assertTrue(((Contact) list.getItemAtPosition(list.getCount() - 1)).isNew());
		return labels;
	}

	private ListView longPress(String label) {
		// Measuring and laying the list out makes it create child views. Only rows that fit in the
		// 480×800 area are searched.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((Contact) list.getItemAtPosition(i)).getLabel().equals(label))
				list.getChildAt(i).performLongClick();
		phone.settle();
		return ((AlertDialog) phone.dialog()).getListView();
	}

	@Test
	public void pickedContactsAreStoredAndComeBackAfterARestart() {
		start();
		// An empty store shows only the add placeholder. Tapping it opens a picker with five phone
		// contacts, and entry 1 is Beatriz.
		assertEquals(1, list.getCount());
		tap(list, 0);
		ListView picker = phone.top().findViewById(R.id.contact_list);
		assertEquals(5, picker.getCount());
		tap(picker, 1);
		assertTrue(phone.top() instanceof BodyGuardActivity);
		// The pick is stored under her lookup key with her number.
		assertEquals("+34600100002", prefs("PrefsContactos").getString("lk-beatriz", null));
		assertEquals(new HashSet<>(Arrays.asList("Beatriz Soler")), labels());
		// Both passes go through actionBtn, confirm the alarm dialog and pick entry 0 in the
		// picker. The first pass answers the two dialogs that follow; the second stops at the
		// dialog listing Ana's two numbers.
		for (int i = 0; i < 2; i++) {
			phone.click(R.id.actionBtn);
			assertEquals(text(R.string.configAlarma), msg());
			phone.answer(DialogInterface.BUTTON_POSITIVE);
			tap(phone.top().findViewById(R.id.contact_list), 0);
			if (i == 0) {
				phone.answer(DialogInterface.BUTTON_POSITIVE);
				assertTrue(msg().contains("Ana Martín"));
				phone.answer(DialogInterface.BUTTON_NEGATIVE);
			}
		}
		AlertDialog phones = (AlertDialog) phone.dialog();
		assertEquals(Arrays.asList(ANA1, ANA2).toString(), Arrays.toString(shadowOf(phones).getItems()));
		// Checking the second number stores only ANA2 for lk-ana.
		tap(phones.getListView(), 1);
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ANA2, prefs("PrefsContactos").getString("lk-ana", null));
		phone.shutdown();
		// A new phone boot keeps the preference files, so both stored contacts are listed again.
		phone = Phone.boot();
		start();
		assertEquals(new HashSet<>(Arrays.asList("Beatriz Soler", "Ana Martín")), labels());
	}

	@Test
	public void aStoredContactGoneFromThePhoneLeavesTheOthersListed() {
		// lk-old is no longer in the phone's contacts, and comes between the other two
		prefs("PrefsContactos").edit().putString("lk-carlos", "+34600100003").putString("lk-old", "+34600100009")
				.putString("lk-diego", "+34600100004").commit();
		start();
		// The entry whose key matches no phone contact is left out, and the contacts before and
		// after it are still listed.
		assertEquals(new HashSet<>(Arrays.asList("Carlos Ruiz", "Diego Navarro")), labels());
	}

	@Test
	public void longPressEditsPhonesOrRemovesAndClearDeletesAll() {
		// Ana is stored with both numbers, joined by a newline.
		prefs("PrefsContactos").edit().putString("lk-ana", ANA1 + "\n" + ANA2).putString("lk-carlos", "+34600100003")
				.putString("lk-diego", "+34600100004").commit();
		start();
		longPress("Carlos Ruiz");
		assertTrue(msg().contains("Carlos Ruiz"));
		// A long press on Carlos asks to remove him, and the negative answer leaves all three
		// entries stored.
		phone.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, prefs("PrefsContactos").getAll().size());
		longPress("Carlos Ruiz");
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(new HashSet<>(Arrays.asList("Ana Martín", "Diego Navarro")), labels());
		assertNull(prefs("PrefsContactos").getString("lk-carlos", null));
		ListView phones = longPress("Ana Martín");
		// Every stored number starts checked. Unchecking the second number stores only the first.
		assertTrue(phones.isItemChecked(0) && phones.isItemChecked(1));
		tap(phones, 1);
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ANA1, prefs("PrefsContactos").getString("lk-ana", null));
		phones = longPress("Ana Martín");
		assertTrue(phones.isItemChecked(0) && !phones.isItemChecked(1));
		// Unchecking Ana's last number turns the edit into a removal question. Confirming it drops
		// her from the list and from the preferences.
		tap(phones, 0);
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(msg().contains("Ana Martín"));
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(new HashSet<>(Arrays.asList("Diego Navarro")), labels());
		assertNull(prefs("PrefsContactos").getString("lk-ana", null));
		// Clear asks first. The negative answer keeps Diego and the placeholder, and the positive
		// answer leaves only the placeholder and an empty file.
		phone.click(R.id.clearBtn);
		assertEquals(text(R.string.avisocontacto), msg());
		phone.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getCount());
		phone.click(R.id.clearBtn);
		phone.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertTrue(prefs("PrefsContactos").getAll().isEmpty());
	}

	@Test
	public void noteLinesAreRemovedOneByOneAndEqualContactsMerge() {
		Contact ana = new Contact("lk-ana", "Ana", "+1\n+22\n+333\n+4444", app);
		Contact diego = new Contact("lk-diego", "Diego", "", app);
		ArrayList<Object> contacts = new ArrayList<>(Arrays.asList(ana, diego, new Contact(app)));
		ContactAdapter adapter = new ContactAdapter(app, R.layout.filacontacto, contacts);
		// Removing "+22" from "+1\n+22\n+333\n+4444" gives "+1\n+333\n+4444". The last line, the
		// first line and then the only line come next, ending in "".
		String[] left = { "+1\n+333\n+4444", "+1\n+333", "+333", "" };
		String[] removed = { "+22", "+4444", "+1", "+333" };
		for (int i = 0; i < 4; i++) {
			adapter.removeNoteFromContact("lk-ana", removed[i]);
			assertEquals(left[i], ana.getNotes());
		}
		// A contact whose key is already listed is merged into the existing entry instead of
		// added. Its number is appended, and a repeated "+7" is dropped, so the size stays 3.
		adapter.addOrMergeContact(new Contact("lk-ana", "Ana", "+5", app), 2);
		adapter.addOrMergeContact(new Contact("lk-diego", "Diego", "+6", app), 2);
		adapter.addOrMergeContact(new Contact("lk-diego", "Diego", "+7", app), 2);
		adapter.addOrMergeContact(new Contact("lk-diego", "Diego", "+7", app), 2);
		assertEquals("+5", ana.getNotes());
		assertEquals("+6\n+7", diego.getNotes());
		assertEquals(3, contacts.size());
		Contact carlos = new Contact("lk-carlos", "Carlos", "+8", app);
		// A new key is inserted at the given index 2, which moves the placeholder to index 3.
		adapter.addOrMergeContact(carlos, 2);
		assertSame(carlos, contacts.get(2));
		assertTrue(((Contact) contacts.get(3)).isNew());
		assertArrayEquals(new String[] { "+6", "+7" }, diego.getNoteLines());
		// Empty lines are skipped when splitting, and a contact with no notes splits into one
		// empty string.
		assertArrayEquals(new String[] { "+6", "+7" }, new Contact("k", "D", "+6\n\n+7", app).getNoteLines());
		assertArrayEquals(new String[] { "+8" }, carlos.getNoteLines());
		assertArrayEquals(new String[] { "" }, new Contact(app).getNoteLines());
		assertArrayEquals(new String[] { "" }, new Contact("lk-ana", "Ana", app).getNoteLines());
		// a note inside a longer line of the same contact is a line of its own
		adapter.addOrMergeContact(new Contact("lk-carlos", "Carlos", "8", app), 3);
		assertEquals("+8\n8", carlos.getNotes());
		adapter.removeNoteFromContact("lk-carlos", "8");
		assertEquals("+8", carlos.getNotes());
		assertEquals(ana, new Contact("lk-ana", "Other", "", app));
		assertNotEquals(new Contact("lk-ana", "Other", "", app), ana);
		assertEquals(new Contact("lk-ana", "Ana", "", app), ana);
		assertNotEquals(ana, diego);
	}
}
