package app.eld.mandate;

/**
 * The second class KmbApp registers in its TypeRegistry, beside RodsEntry. Callers use no member
 * of it: they only key the registry by it and cast to it.
 */
public class RodsController {
}
