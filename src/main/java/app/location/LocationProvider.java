package app.location;

/**
 * Location methods to support interval and one time locations
 */
public interface LocationProvider {
    
    /**
     * Method to stop location 
     */
    void stop();
    
    /**
     * Start Location Updates
     */
    void start();
}
