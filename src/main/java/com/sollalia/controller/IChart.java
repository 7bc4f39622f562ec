/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.sollalia.controller;

public interface IChart {

}
