/*
 * Host stand-in: the type of a business object, known here only by its entity name.
 */
package kd.bos.dataentity.metadata;

public class DataEntityType {

    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
