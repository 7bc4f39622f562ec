/*
 * Holds the current user's info, physique and exercise records in static fields, so every
 * Accounter instance, including the lazily created one returned by getInstance, reads and writes
 * the same three values.
 */
package com.sollalia.adapter;

import com.sollalia.bean.UserInfo;

import java.io.Serializable;

public class Accounter implements Serializable {
    private static Accounter sAccounter;

    private  static  UserInfo user;
    private  static  Physique physique;
    private  static  Exercise exercise;
    /**
     * Passes the current static values to the constructor, which writes them straight back, so the
     * instance itself carries no separate state.
     */
    public  static Accounter getInstance(){
        if (sAccounter==null){
            sAccounter=new Accounter(user,physique,exercise);
        }
        return sAccounter;
    }
    /**
     * Because the fields are static, constructing any instance replaces the values seen through
     * the shared instance too.
     */
    public Accounter(UserInfo user, Physique physique, Exercise exercise) {
        this.user = user;
        this.physique = physique;
        this.exercise = exercise;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * Like the other setters, this changes the value for every instance at once.
     */
    public void setUser(UserInfo user) {
        this.user = user;
    }

    public Physique getPhysique() {
        return physique;
    }

    public void setPhysique(Physique physique) {
        this.physique = physique;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }
}
