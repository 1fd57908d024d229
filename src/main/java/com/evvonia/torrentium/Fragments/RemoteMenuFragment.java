/*
 * Lists remote torrent providers from a ProviderRepository, followed by one sentinel row whose url
 * is "#ADD". Selecting a row sends its names to the host, clicking a provider sends its url for
 * details, and clicking the sentinel opens a full-screen dialog where a typed url is validated and
 * fetched, then saved and listed once its details arrive. Long-pressing a provider opens
 * feedDialog, whose Delete button removes that provider. The host activity must implement
 * RemoteMenuListener, and remoteList, selectedPosition and the adapter are shared by all these
 * handlers.
 */
package com.evvonia.torrentium.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvonia.torrentium.R;
import com.evvonia.torrentium.Utils.TorrentInfo;

import java.net.URL;
import java.util.ArrayList;

import unnamed.DialogHelper;
import unnamed.ProviderRepository;
import unnamed.RemoteListAdapter;
import unnamed.RemoteLoadCallback;
import unnamed.RemoteProvider;
import unnamed.TorrentListFetcher;
import unnamed.TorrentiumUtils;

public class RemoteMenuFragment extends Fragment
{

    public interface RemoteMenuListener
    {
        void onMenuSelected(String name);
        void onRemoteDetails(String url);
    }

    /**
     * Index into remoteList of the provider last long-pressed, -1 before any long press; Delete
     * removes the entry at this index, so it must match the row shown in feedDialog.
     */
    public int selectedPosition = -1;
    public ArrayList<RemoteProvider> remoteList;
    public ProviderRepository providerRepository;
    public RemoteListAdapter remoteAdapter;
    public DialogHelper feedDialog;

    public Dialog addLinkDialog;
    public Button addButton, cancelButton;
    public View loader;
    public TorrentListFetcher feedLoader;

    public RemoteMenuFragment() { }

    /**
     * If the host does not implement RemoteMenuListener the cast fails and the ClassCastException
     * is only printed, dropping the call; notifyDetails below behaves the same way.
     */
    public void  notifySelected(String desc)
    {
        try {
            ((RemoteMenuFragment.RemoteMenuListener)getActivity()).onMenuSelected(desc);
        }
        catch(ClassCastException e)
        {
            e.printStackTrace();
        }
    }

    public void notifyDetails(String torrentURL)
    {
        try {
            ((RemoteMenuFragment.RemoteMenuListener)getActivity()).onRemoteDetails(torrentURL);
        }
        catch(ClassCastException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds remoteList from the repository and appends the sentinel last, so the "#ADD" row is
     * always the final item; since remoteList is reassigned, callers then hand it to the adapter
     * with setItems.
     */
    public void addAddLinkEntry()
    {
        remoteList = providerRepository.getProviders();
        remoteList.add(new RemoteProvider(getString(R.string.add_remote_list), "#ADD", ""));
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        providerRepository = new ProviderRepository(getContext());
        remoteList = new ArrayList<RemoteProvider>();
        feedDialog = new DialogHelper(getContext(), getString(R.string.torrent_feeds), true);
        feedLoader = new TorrentListFetcher(getContext());

        // The OK action adds nothing to the dialog's own handling. Delete removes the long-pressed
        // provider, rebuilds the list, refreshes the adapter and asks the host for details of the
        // first row; any exception in these steps is silently dropped.
        feedDialog.showWithTwoIcons("", getString(R.string.ok), R.drawable.ic_library_add_check_white_24dp, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) { return; }
        }, getString(R.string.delete), R.drawable.ic_delete_white_24dp, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                try {
                    providerRepository.deleteProvider(remoteList.get(selectedPosition));
                    addAddLinkEntry();
                    remoteAdapter.setItems(remoteList);
                    remoteAdapter.notifyDataSetChanged();
                    notifyDetails(remoteList.get(0).url);
                } catch (Exception e)
                {}
            }
        });

        //Add Button
        addLinkDialog = new Dialog(getContext());
        addLinkDialog.setContentView(R.layout.dialog_add_remote_link);
        addLinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taking the size from the screen's pixel metrics makes the dialog fill the display, and
        // the transparent window background lets the layout draw its own.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        addLinkDialog.getWindow().setLayout(width,height);
        addLinkDialog.setCancelable(true);
        addLinkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialogInterface)
            {
                dialogInterface.dismiss();
            }
        });

        // These lookups find the buttons only because setContentView has already run on the
        // dialog.
        addButton = addLinkDialog.findViewById(R.id.button_add12);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                String URL = ((TextView)addLinkDialog.findViewById(R.id.providerURL)).getText().toString();
                addProvider(URL);
            }
        });
        cancelButton = addLinkDialog.findViewById(R.id.button_cancel12);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { addLinkDialog.cancel();}
        });
        // Stays hidden until setLoading(true) runs during a fetch.
        loader = addLinkDialog.findViewById(R.id.loaderCheck12);
        loader.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true once the url parses and the fetch has started, not once the provider is saved,
     * which happens later in onDetailsLoaded. new URL rejects malformed text, e.g. "abc" with no
     * scheme, which lands in the catch, shows the error toast and returns false.
     */
    public boolean addProvider(final String url)
    {
        TorrentiumUtils.printDisabledLogBanner("ADD PROVIDER " + url);
        try {
            new URL(url);
            setLoading(true);
            feedLoader.fetchDetails(url, new RemoteLoadCallback() {
                @Override public void onError(String message) {
                    setLoading(false);
                    TorrentiumUtils.showCustomToast(getContext(), getString(R.string.provider_url_wrong));
                }
                // Only the details result matters here; file and torrent results are ignored.
                @Override public void onFileSaved(String path) {}
                @Override public void onTorrentsLoaded(ArrayList<TorrentInfo> torrents) {}
                @Override public void onDetailsLoaded(String library_name, String description) {
                    // The provider is added first and hasProvider then confirms it was stored;
                    // only on success is the list rebuilt, the adapter refreshed and the dialog
                    // closed, and either branch ends with setLoading(false).
                    providerRepository.addProvider(new RemoteProvider(library_name, url, description));
                    if (providerRepository.hasProvider(url))
                    {
                        TorrentiumUtils.showCustomToast(getContext(), getString(R.string.provider_toast));
                        addAddLinkEntry();
                        remoteAdapter.setItems(remoteList);
                        remoteAdapter.notifyDataSetChanged();
                        addLinkDialog.dismiss();
                    }
                     else {
                        TorrentiumUtils.showCustomToast(getContext(), getString(R.string.provider_url_wrong));
                    }
                    setLoading(false);
                }
            });
            return true;
        } catch(Exception e) {
            setLoading(false);
            TorrentiumUtils.showCustomToast(getContext(), getString(R.string.provider_url_wrong));
            return false;
        }
    }

    /**
     * While loading, the dialog cannot be cancelled and both buttons are disabled, so the user
     * cannot resubmit or close it mid-fetch; passing false restores all three.
     */
    public void setLoading(boolean isLoading)
    {
        if(isLoading) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.INVISIBLE);
        }
        addLinkDialog.setCancelable(!isLoading);
        addButton.setEnabled(!isLoading);
        cancelButton.setEnabled(!isLoading);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remote_menu, container, false);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ListView remoteListView = view.findViewById(R.id.remoteMenuList);
        // Must run before the adapter is built so the adapter starts with the stored providers
        // plus the sentinel row.
        addAddLinkEntry();
        remoteAdapter = new RemoteListAdapter(getActivity(), remoteList);
        remoteListView.setAdapter(remoteAdapter);
        remoteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press, so no item click follows it; the sentinel
            // row is skipped and opens no dialog.
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                if(!remoteList.get(pos).url.equals("#ADD"))
                {
                    selectedPosition = pos;
                    RemoteProvider dao_selected_item = remoteList.get(pos);
                    String library_name = dao_selected_item.libraryName;
                    String remote_name = dao_selected_item.remoteName;
                    String remote_URL = dao_selected_item.url;
                    feedDialog.setMessage(library_name + "\n\n" + remote_name + "\n" + remote_URL);
                    feedDialog.show();
                }
             return true;
            }
        });
        remoteListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Fires when a row becomes selected, e.g. by keyboard or D-pad; library "Films" and
            // remote "Main" send the text "Films - Main", and the sentinel sends nothing.
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if(!remoteList.get(pos).url.equals("#ADD"))
                {
                    notifySelected(remoteList.get(pos).libraryName + " - " + remoteList.get(pos).remoteName);
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        remoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sentinel opens the add dialog; any other row sends its url to the host.
                    if(remoteList.get(position).url.equals("#ADD"))
                    {
                        addLinkDialog.show();
                    } else {
                        notifyDetails(remoteList.get(position).url);
                        remoteAdapter.notifyDataSetChanged();
                    }
             }
        });
    }
}
