package app.rules;

public final class EventCode extends CodedValue {
    @Override
    public final int getArrayId() {
        return 0;
    }

    @Override
    public final void setCode(int value) {
        // Codes -1 to 3 and 5 to 8 are stored directly; 4 and all others go to CodedValue.setCode.
        switch(value) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                this.value = this.code = value;
                return;
            default:
                super.setCode(value);
        }
    }

    /**
     * A readable name for log messages: the device record types the app names (17 drive on,
     * 18 drive off, 22 GPS fix, 23 malfunction, 24 GPS fault); other codes as the number.
     */
    @Override
    public final String getDescription() {
        switch (value) {
            case 17:
                return "Drive On";
            case 18:
                return "Drive Off";
            case 22:
                return "GPS Fix";
            case 23:
                return "Malfunction";
            case 24:
                return "GPS Fault";
            default:
                return super.getDescription();
        }
    }

    public EventCode(int value) {
        super(value);
    }
}
