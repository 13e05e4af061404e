package model;

/**
 * Marks that an address was found for a position; the address itself stays with the lookup.
 */
public class AddressInfo {
}
