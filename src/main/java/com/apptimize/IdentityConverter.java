/*
 * Converter that passes values through unchanged in both directions and reports the same class as
 * both JSON and value type; instances come only from of().
 */
package com.apptimize;

public class IdentityConverter<T>
  implements Converter<T, T>
{
  private Class<T> type;
  public static int controlFlag;
  
  private IdentityConverter(Class<T> type)
  {
    this.type = type;
  }
  
  public static <T> IdentityConverter<T> of(Class<T> type)
  {
    return new IdentityConverter<>(type);
  }
  
  public T toJson(T value)
  {
    return value;
  }
  
  public T fromJson(T value)
  {
    return value;
  }
  
  public Class<T> getJsonClass()
  {
    return type;
  }
  
  public Class<T> getValueClass()
  {
    return type;
  }
}
