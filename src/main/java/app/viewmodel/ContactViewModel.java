package app.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Holds contact texts; each stays null until the screen assigns it.
 */
public final class ContactViewModel extends ViewModel {

    public String name;

    public String email;

    public String phone;
}
