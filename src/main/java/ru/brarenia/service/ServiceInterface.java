package ru.brarenia.service;

/**
 * <p>
 * <code>Title:</code> ServiceInterface(интерфейс сервиса)
 * </p>
 * <p>
 * <code>Description:</code> Интерфейс сервиса содержит обязательные методы
 * которые должен реализовывать сервис.
 * </p>
 */
public interface ServiceInterface
{
  public abstract void initNewInstance();
  public abstract void interrupt();
}
