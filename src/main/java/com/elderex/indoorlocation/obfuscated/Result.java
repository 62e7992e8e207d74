/*
 * An empty class that declares no fields or methods and carries no data.
 */
package com.elderex.indoorlocation.obfuscated;

public class Result
{
}
