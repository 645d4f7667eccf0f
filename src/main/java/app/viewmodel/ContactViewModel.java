package app.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Holds contact texts; each stays null until the screen assigns it.
 */
public final class ContactViewModel extends ViewModel {

    public String name;

    public String email;

    public String phone;

    /** The driver's annotation of an off-duty status (personal conveyance) and of an on-duty one (yard move). */
    public String offDutyDescription;
    public String onDutyDescription;
}
