package com.ixdador.germanshepherdimages;

// Una imagen de la lista: el id de su drawable.
public class Imagen {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
