/*
 * Holds the level editor's object categories and their cycling order, plus an input setup hook.
 * Each category stores an index that matches its declared position, from 0 to 9.
 */
package com.renribex.flikr.nodes.LevelEditor;

public interface LevelEditorInterface {

    enum TypeSelection{
        Tiles(0,"Tiles"),//0
        Enemies(1,"Enemies"),//1
        Structures(2,"Structures"),//2
        Furniture(3,"Furniture"),//3
        FlatFurniture(4,"FlatFurniture"),//4
        Frames(5,"Frames"),//5
        Platforms(6,"Platforms"),//6
        Lights(7,"Lights"),//7
        Collectables(8,"Collectables"),
        Background(9,"Background");

        private int type;
        private String name;

        private TypeSelection(int type, String name){
            this.type = type;
            this.name = name;
        }

        public int getType(){ return this.type; }
        public String getName(){ return this.name; }

        public TypeSelection increment(){
            // Wraps at the end: Background (9) gives (9+1)%10 = 0, Tiles.
            return values()[(type + 1) % values().length];//goes from current type and moves one spot up, % values length cycles back to 0
        }

        public TypeSelection decrement(){
            // floorMod keeps the index positive: from Tiles, floorMod(-1,10) = 9 gives Background,
            // where % would give -1.
            return values()[Math.floorMod(type - 1,values().length)];//same thing but moving down
        }

    }

    void setInputProcessor();

}
