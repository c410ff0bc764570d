/*
 * Lists the structure kinds a generator can build by name, plus the two calls a generator offers:
 * building a structure from a name and releasing its resources.
 */
package com.renribex.flikr.nodes.GameObject.Structures;

public interface StructureGeneratorInterface {
    enum StructureTypes {
        crystal("crystal"), dialogue("dialogue"), mirror("mirror"), exit("exit"), stickmen("stickmen"),
        spike1("spike1"), spike2("spike2"), lego1("lego1"), lego2("lego2"), lego3("lego3"), mouseTrap("mouseTrap");

        private String name;

        StructureTypes(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    StructureObject generateStructure(String name);

    void dispose();
}
